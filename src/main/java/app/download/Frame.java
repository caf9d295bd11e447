/*
 * Writes one question to the output: the name held in writer, possibly compressed, then the given
 * type, then class 1. writer must be set before writeFrame is called.
 */
package app.download;

// a question entry: name, type and class IN
final class Frame
{

	final DnsMessage message;
	DnsName writer;

	Frame(DnsMessage dnsmessage)
	{
		message = dnsmessage;
	}

	final void writeFrame(DnsOutput dnsoutput, int section, int type, NameCompression namecompression)
	{
		writer.toWire(dnsoutput, namecompression);
		dnsoutput.writeU16(type);
		dnsoutput.writeU16(1);
	}
}
