/*
 * Holds a domain name as labels and converts it from wire bytes, from text, and back to wire
 * bytes; a trailing empty label marks it absolute. Parsing and writing both use state shared
 * across the message: the DnsInput cursor and the NameCompression table.
 */
package app.download;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DnsName
{

	// the root label is the empty one; a name ending with it is absolute
	static final DnsName ROOT = new DnsName(new String[] {""});
	private final String labels[];

	private DnsName(String as[])
	{
		labels = as;
	}

	DnsName(DnsInput dnsinput)
		throws IOException
	{
		List list = new ArrayList();
		int end = -1;
		int start = dnsinput.position;
		int i;
		while ((i = dnsinput.readU8()) != 0)
		{
			if ((i & 0xc0) == 0xc0)
			{
				// compression pointer: the rest of the name is earlier in the message
				int offset = (i & 0x3f) << 8 | dnsinput.readU8();
				// A pointer must aim strictly before every offset already read, so a chain only
				// moves backward and cannot loop.
				if (offset >= start)
				{
					throw new IOException("bad compression pointer");
				}
				start = offset;
				if (end < 0)
				{
					// Only the first jump records where the name ends in the message; the cursor
					// is put back there once the labels are read.
					end = dnsinput.position;
				}
				dnsinput.position = offset;
			} else
			{
				dnsinput.require(i);
				list.add(new String(dnsinput.data, dnsinput.position, i, StandardCharsets.ISO_8859_1));
				dnsinput.position += i;
			}
		}
		list.add("");
		if (end >= 0)
		{
			dnsinput.position = end;
		}
		labels = (String[])list.toArray(new String[list.size()]);
	}

	static DnsName fromString(String s)
	{
		if (s.equals("."))
		{
			return ROOT;
		}
		// The -1 limit keeps a trailing empty piece: "a.b." gives [a, b, ""], while "a..b" fails
		// on its inner empty label.
		String as[] = s.split("\\.", -1);
		for (int i = 0; i < as.length; i++)
		{
			if (as[i].length() > 63 || as[i].isEmpty() && i < as.length - 1)
			{
				throw new IllegalArgumentException("bad label in " + s);
			}
		}
		return new DnsName(as);
	}

	static DnsName concatenate(DnsName name, DnsName name1)
	{
		// An absolute first name comes back unchanged and name1 is ignored.
		if (name.labels[name.labels.length - 1].isEmpty())
		{
			return name;
		}
		String as[] = Arrays.copyOf(name.labels, name.labels.length + name1.labels.length);
		System.arraycopy(name1.labels, 0, as, name.labels.length, name1.labels.length);
		return new DnsName(as);
	}

	final void toWire(DnsOutput dnsoutput, NameCompression namecompression)
	{
		for (int i = 0; i < labels.length; i++)
		{
			if (labels[i].isEmpty())
			{
				dnsoutput.writeU8(0);
				return;
			}
			String suffix = suffix(i);
			int pointer = namecompression.get(suffix);
			if (pointer >= 0)
			{
				dnsoutput.writeU16(0xc000 | pointer);
				return;
			}
			// The offset is recorded before the length byte is written, so a later pointer lands
			// on that length byte.
			namecompression.add(dnsoutput.count, suffix);
			byte abyte0[] = labels[i].getBytes(StandardCharsets.ISO_8859_1);
			dnsoutput.writeU8(abyte0.length);
			for (int j = 0; j < abyte0.length; j++)
			{
				dnsoutput.writeU8(abyte0[j]);
			}
		}
	}

	private String suffix(int i)
	{
		// Lowercased so names differing only in case share a pointer: for [A, b, ""], suffix(0) is
		// "a.b.".
		return String.join(".", Arrays.asList(labels).subList(i, labels.length)).toLowerCase();
	}
}
