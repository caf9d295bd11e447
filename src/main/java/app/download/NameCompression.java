/*
 * Maps lowercase name suffixes to the offsets where DnsName.toWire first wrote them, so later
 * names can point back instead of repeating their labels.
 */
package app.download;

import java.util.HashMap;
import java.util.Map;

// where each name suffix was written in the message, for RFC 1035 compression pointers
final class NameCompression
{

	private final Map positions = new HashMap();

	final void add(int position, String suffix)
	{
		// a pointer holds 14 bits of offset
		if (position < 0x4000 && !positions.containsKey(suffix))
		{
			positions.put(suffix, Integer.valueOf(position));
		}
	}

	final int get(String suffix)
	{
		Integer integer = (Integer)positions.get(suffix);
		return integer == null ? -1 : integer.intValue();
	}
}
