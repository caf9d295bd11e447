/*
 * Reads a DNS message held in memory through one shared cursor that callers such as DnsName may
 * move directly; any read past the end throws EOFException.
 */
package app.download;

import java.io.EOFException;
import java.io.IOException;

final class DnsInput
{

	final byte data[];
	int position;

	DnsInput(byte abyte0[])
	{
		data = abyte0;
		position = 0;
	}

	final void require(int i)
		throws IOException
	{
		if (i > data.length - position)
		{
			throw new EOFException("end of DNS message");
		}
	}

	final int readU8()
		throws IOException
	{
		require(1);
		return 0xff & data[position++];
	}

	final int readU16()
		throws IOException
	{
		// Java evaluates left to right, so the first byte read is the high one: bytes 0x01, 0x02
		// give 258.
		return readU8() << 8 | readU8();
	}
}
