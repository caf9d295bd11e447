/*
 * Holds a DNS message header: a 16-bit id, flags and the four section counts (question, answer,
 * authority, additional), either read from wire bytes or left at zero for a new query. The id is
 * chosen lazily on the first getId() call and then stays fixed, so the serialized query and the
 * reply check in DnsResolver see the same value.
 */
package app.download;

import java.io.IOException;
import java.util.Random;

public final class DnsHeader
	implements Cloneable
{

	final DnsMessage message;
	private Random random;
	int counts[];
	private int flags;
	private int id;

	public DnsHeader(DnsMessage dnsmessage)
	{
		message = dnsmessage;
		random = new Random();
		counts = new int[4];
		flags = 0;
		id = -1;
	}

	private DnsHeader(DnsMessage dnsmessage, int i)
	{
		this(dnsmessage);
		id = i;
	}

	DnsHeader(DnsMessage dnsmessage, DnsInput dnsinput)
		throws IOException
	{
		// Wire order is id, then flags, then the four counts, each an unsigned 16-bit value.
		this(dnsmessage, dnsinput.readU16());
		flags = dnsinput.readU16();
		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = dnsinput.readU16();
		}

	}

	public final int getId()
	{
		if (id >= 0)
		{
			return id;
		}
		synchronized (this)
		{
			if (id < 0)
			{
				// nextInt(65535) gives 0..65534; the second check under the lock keeps two racing
				// callers from picking different ids.
				id = random.nextInt(65535);
			}
			return id;
		}
	}

	@Override
	public final Object clone()
	{
		// A fresh Random is made; only id, flags and counts are copied, and counts go into the new
		// object's own array so the two headers never share it.
		DnsHeader dnsheader = new DnsHeader(message);
		dnsheader.id = id;
		dnsheader.flags = flags;
		System.arraycopy(counts, 0, dnsheader.counts, 0, counts.length);
		return dnsheader;
	}
}
