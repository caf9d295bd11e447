/*
 * Sends one DnsMessage over UDP to a single server on port 53 and parses the reply. The server
 * comes from the argument, the first configured resolver, or localhost. query() serializes the
 * header and every section frame, hands the bytes to UdpExchange with a 10 second deadline, and
 * accepts a reply only if its id and question match what was sent.
 */
package app.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class DnsResolver
{

	private static String defaultHost = "localhost";
	private InetSocketAddress localAddress;
	private InetSocketAddress serverAddress;
	private long timeoutMillis;
	private int attempts;
	private static int sequence = 0;

	/**
	 * A null argument selects the first server from ResolverConfig, falling back to defaultHost;
	 * the string "0" and any lookup failure both mean the local host.
	 */
	public DnsResolver(String s)
	{
		timeoutMillis = 10000L;
		attempts = 1;
		try
		{
			String s1;
			if (s == null)
			{
				ResolverConfig resolverconfig = ResolverConfig.getInstance();
				if (resolverconfig.servers == null)
				{
					s1 = null;
				} else
				{
					s1 = resolverconfig.servers[0];
				}
				if (s1 == null)
				{
					s1 = defaultHost;
				}
			} else
			{
				s1 = s;
			}
			// This value is passed to writeFrame for every frame in query().
			attempts = 16;
			InetAddress inetaddress;
			try
			{
				if (s1.equals("0"))
				{
					inetaddress = InetAddress.getLocalHost();
				} else
				{
					inetaddress = InetAddress.getByName(s1);
				}
			}
			catch (Exception exception)
			{
				inetaddress = InetAddress.getLocalHost();
			}
			serverAddress = new InetSocketAddress(inetaddress, 53);
			return;
		}
		catch (Exception exception1)
		{
			ThrowableExtension.printStackTrace(exception1);
		}
	}

	public final DnsMessage query(DnsMessage dnsmessage)
	{
		int flag = attempts;
		DnsOutput byteoutputstream = new DnsOutput((byte)0);
		DnsHeader dnsheader = dnsmessage.header;
		byteoutputstream.writeU16(dnsheader.getId());
		// header flags: recursion desired
		byteoutputstream.writeU16(256);
		for (int i = 0; i < dnsheader.counts.length; i++)
		{
			byteoutputstream.writeU16(dnsheader.counts[i]);
		}

		// One NameCompression instance is shared across every frame of the message.
		NameCompression messageoutputstream = new NameCompression();
		for (int j = 0; j < 4; j++)
		{
			if (dnsmessage.sections[j] == null)
			{
				continue;
			}
			int l = 0;
			while (l < dnsmessage.sections[j].size()) 
			{
				((Frame)dnsmessage.sections[j].get(l)).writeFrame(byteoutputstream, j, flag, messageoutputstream);
				l++;
			}
		}

		byte abyte0[] = new byte[byteoutputstream.count];
		System.arraycopy(byteoutputstream.buffer, 0, abyte0, 0, byteoutputstream.count);
		long deadline = System.currentTimeMillis() + timeoutMillis;
		try
		{
			// A null result means the exchange failed or timed out, and query() returns null.
			byte abyte1[] = UdpExchange.exchange(localAddress, serverAddress, abyte0, deadline);
			if (abyte1 == null)
			{
				return null;
			}
			// Replies shorter than a 12-byte header, with another id, or for another question are
			// rejected; every such IOException, including one from parsing, makes query() return
			// the original request message rather than null, so callers see three outcomes.
			if (abyte1.length < 12)
			{
				throw new IOException();
			}
			if (((abyte1[0] & 0xff) << 8 | (abyte1[1] & 0xff)) != dnsheader.getId() || !sameQuestion(abyte0, abyte1))
			{
				throw new IOException();
			}
			return new DnsMessage(abyte1);
		}
		catch (IOException ioexception)
		{
			return dnsmessage;
		}
	}

	/**
	 * Compares the question-count bytes, then the first question's bytes: labels are walked from
	 * offset 12 to the zero length byte, and 5 more cover that byte plus type and class. For a.b
	 * (1 a 1 b 0) end goes 12, 14, 16, then 21, so bytes 12..20 must match. Zero questions match
	 * at once.
	 */
	private static boolean sameQuestion(byte query[], byte reply[])
	{
		if (query.length < 12 || query[4] != reply[4] || query[5] != reply[5])
		{
			return false;
		}
		if (query[4] == 0 && query[5] == 0)
		{
			return true;
		}
		int end = 12;
		while (end < query.length && query[end] != 0)
		{
			end += (query[end] & 0xff) + 1;
		}
		end += 5;
		if (end > query.length || end > reply.length)
		{
			return false;
		}
		for (int i = 12; i < end; i++)
		{
			if (query[i] != reply[i])
			{
				return false;
			}
		}
		return true;
	}

}
