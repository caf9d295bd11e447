/*
 * Growable byte buffer that DNS writers append to. count is both the number of bytes written and
 * the offset of the next one, which name compression records.
 */
package app.download;

import java.util.Arrays;

final class DnsOutput
{

	byte buffer[];
	int count;

	DnsOutput(byte size)
	{
		buffer = new byte[size];
		count = 0;
	}

	final void writeU8(int i)
	{
		if (count == buffer.length)
		{
			// Growth is to 2 * count + 32 bytes.
			buffer = Arrays.copyOf(buffer, 2 * count + 32);
		}
		buffer[count++] = (byte)i;
	}

	final void writeU16(int i)
	{
		writeU8(i >>> 8);
		writeU8(i);
	}
}
