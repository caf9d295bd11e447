/*
 * Builds a one-question DNS query from a name, or parses a reply and keeps only what later code
 * reads: the first IPv4 address found and every TXT answer as an escaped string. Parsing walks the
 * sections in order using the header counts, and stops at the first A record or on any error,
 * leaving txtStrings and rdata as far as they were filled.
 */
package app.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DnsMessage
{

	private static final DecimalFormat decimalFormat;
	List sections[];
	DnsHeader header;
	private Frame question;
	private DnsInput input;
	ArrayList txtStrings;
	private byte rdata[];

	public DnsMessage(String s)
	{
		sections = new List[4];
		header = new DnsHeader(this);
		// The name is made absolute by appending the root; if that fails, merge returns null and
		// the question holds null.
		DnsName name = merge(DnsName.fromString(s), DnsName.ROOT);
		Frame frame = new Frame(this);
		Frame frame1 = frame;
		frame1.writer = name;
		question = frame1;
		if (sections[0] == null)
		{
			sections[0] = new LinkedList();
		}
		DnsHeader dnsheader = header;
		// The question count is a 16-bit field, so adding a 65536th entry is refused.
		if (dnsheader.counts[0] == 65535)
		{
			throw new IllegalStateException();
		} else
		{
			dnsheader.counts[0] = 1 + dnsheader.counts[0];
			sections[0].add(question);
			return;
		}
	}

	private DnsMessage(DnsInput dnsinput)
		throws IOException
	{
		input = dnsinput;
		sections = new List[4];
		header = new DnsHeader(this, dnsinput);
		int i = 0;
		while (i < 4)
		{
			try
			{
				int j = header.counts[i];
				if (j > 0)
				{
					sections[i] = new ArrayList(j);
				}
				for (int k = 0; k < j; k++)
				{
					// Each record starts with its owner name, then type (kept in l) and class
					// (skipped); question entries end there.
					new DnsName(dnsinput);
					int l = dnsinput.readU16();
					dnsinput.readU16();
					byte abyte0[] = null;
					record:
					{
						if (i != 0)
						{
							// skip the TTL
							dnsinput.require(4);
							dnsinput.position += 4;
							int k2 = dnsinput.readU16();
							// TXT answer: keep the text after its length byte
							if (l == 16 && i == 1)
							{
								// The copy starts one byte past position to skip the
								// character-string length byte and takes rdlength minus one bytes;
								// position is not moved here, so the default branch below still
								// skips the whole rdata.
								int l4 = 1 + dnsinput.position;
								int i5 = k2 - 1;
								dnsinput.require(i5);
								byte abyte2[] = new byte[i5];
								System.arraycopy(dnsinput.data, l4, abyte2, 0, i5);
								if (txtStrings == null)
								{
									txtStrings = new ArrayList();
								}
								txtStrings.add(escape(abyte2));
							}
							if (l != 5)
							{
								switch (l)
								{
								// Type 1 (A): the 4 address bytes become rdata, which ends the
								// record loop and then the whole parse.
								case 1: // '\001'
									dnsinput.require(4);
									abyte0 = new byte[4];
									System.arraycopy(dnsinput.data, dnsinput.position, abyte0, 0, 4);
									dnsinput.position += 4;
									break record;

								case 2: // '\002'
									break;

								// Any other type, TXT included, is skipped by its rdlength.
								default:
									dnsinput.position += k2;
									break record;
								}
							}
							// Reached for types 2 and 5, whose rdata is a single domain name;
							// parsing it moves the input past the record.
							new DnsName(dnsinput);
						}
					}
					if (abyte0 != null)
					{
						rdata = abyte0;
						break;
					}
				}
				// Move to the next section only while no address has been found.
				if (rdata == null)
				{
					i++;
					continue;
				}
				return;
			}
			catch (Exception exception)
			{
				// An error is logged and ends parsing; results gathered so far are kept.
				ThrowableExtension.printStackTrace(exception);
			}
			break;
		}
	}

	public DnsMessage(byte abyte0[])
		throws IOException
	{
		this(new DnsInput(abyte0));
	}

	/**
	 * Printable ASCII passes through, with quote and backslash prefixed by a backslash; other
	 * bytes become a backslash and three decimal digits, e.g. byte 9 gives \009 and byte 200 gives
	 * \200.
	 */
	private static String escape(byte abyte0[])
	{
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < abyte0.length; i++)
		{
			int j = 0xff & abyte0[i];
			if (j < 32 || j >= 127)
			{
				stringbuffer.append('\\');
				stringbuffer.append(decimalFormat.format(j));
			} else
			{
				if (j == 34 || j == 92)
				{
					stringbuffer.append('\\');
				}
				stringbuffer.append((char)j);
			}
		}

		return stringbuffer.toString();
	}

	/**
	 * Appends name1 to name; a null suffix returns name unchanged, and a concatenation failure is
	 * logged and yields null.
	 */
	private static DnsName merge(DnsName name, DnsName name1)
	{
		if (name1 == null)
		{
			return name;
		}
		try
		{
			return DnsName.concatenate(name, name1);
		}
		catch (Exception exception)
		{
			ThrowableExtension.printStackTrace(exception);
			return null;
		}
	}

	static 
	{
		// Three minimum digits give escape its fixed-width decimal codes.
		decimalFormat = new DecimalFormat();
		decimalFormat.setMinimumIntegerDigits(3);
	}
}
