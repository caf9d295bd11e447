/*
 * Performs one UDP request and reply on a fresh DatagramChannel whose selection key and deadline
 * come from SelectorClient. exchange() binds a local port, connects, writes the query, waits for
 * one datagram of up to 512 bytes, and calls cleanup on every path. A static initializer starts
 * RandomWarmup at class load; until it finishes, warmedUp stays true and binding skips random port
 * choice.
 */
package app.download;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.security.SecureRandom;

final class UdpExchange extends SelectorClient
{

	/**
	 * True means the SecureRandom warm-up has not yet run.
	 */
	static volatile boolean warmedUp = true;
	static SecureRandom random = new SecureRandom();
	private boolean bound = false;

	private void bindLocal(SocketAddress socketaddress)
		throws SocketException
	{
		// Random ports are tried only for a null address or an InetSocketAddress with port 0; any
		// other address is bound as given.
		if (socketaddress == null || (socketaddress instanceof InetSocketAddress) && ((InetSocketAddress)socketaddress).getPort() == 0)
		{
			InetSocketAddress inetsocketaddress = (InetSocketAddress)socketaddress;
			randomPort:
			{
				// random ports are only used once the warm-up thread has finished
				if (warmedUp)
				{
					try
					{
						Thread.sleep(2L);
					}
					catch (InterruptedException interruptedexception)
					{
					}
					// Rechecked once after a 2 ms pause; if still true, no random port is chosen.
					if (warmedUp)
					{
						break randomPort;
					}
				}
				DatagramChannel datagramchannel = (DatagramChannel)key.channel();
				int i = 0;
				do
				{
					if (i >= 1024)
					{
						break;
					}
					try
					{
						// 1024 + nextInt(64511) gives ports 1024..65534; up to 1024 ports are
						// tried, each bind failure moving on to the next.
						int j = 1024 + random.nextInt(64511);
						InetSocketAddress inetsocketaddress1;
						if (inetsocketaddress != null)
						{
							inetsocketaddress1 = new InetSocketAddress(inetsocketaddress.getAddress(), j);
						} else
						{
							inetsocketaddress1 = new InetSocketAddress(j);
						}
						datagramchannel.socket().bind(inetsocketaddress1);
						bound = true;
						break;
					}
					catch (SocketException socketexception1)
					{
						i++;
					}
				} while (true);
			}
			if (bound)
			{
				return;
			}
		}
		// Reached with nothing bound: a non-null address is bound directly, while null leaves
		// bound false.
		if (socketaddress != null)
		{
			((DatagramChannel)key.channel()).socket().bind(socketaddress);
			bound = true;
		}
	}

	private byte[] receive(int i)
		throws IOException
	{
		DatagramChannel datagramchannel = (DatagramChannel)key.channel();
		// Replies longer than 512 bytes are cut to this buffer size by the datagram read.
		byte abyte0[] = new byte[512];
		// wait for OP_READ
		key.interestOps(1);
		try
		{
			while (!key.isReadable())
			{
				SelectionKey selectionkey = key;
				// Time left before the deadline: a positive value waits that long, zero polls, and
				// a negative value gives up at once; no ready key means a SocketTimeoutException.
				long l = endTime - System.currentTimeMillis();
				int j;
				if (l > 0L)
				{
					j = selectionkey.selector().select(l);
				} else
				if (l == 0L)
				{
					j = selectionkey.selector().selectNow();
				} else
				{
					j = 0;
				}
				if (j == 0)
				{
					throw new SocketTimeoutException();
				}
			}
		}
		finally
		{
			// Read interest is cleared again even on timeout, unless the key was already
			// cancelled.
			if (key.isValid())
			{
				key.interestOps(0);
			}
		}
		// A read of zero or -1 bytes ends in EOFException; otherwise the bytes are copied to an
		// exact-size array.
		long l1 = datagramchannel.read(ByteBuffer.wrap(abyte0));
		if (l1 > 0L)
		{
			int k = (int)l1;
			byte abyte1[] = new byte[k];
			System.arraycopy(abyte0, 0, abyte1, 0, k);
			return abyte1;
		} else
		{
			throw new EOFException();
		}
	}

	static byte[] exchange(SocketAddress socketaddress, SocketAddress socketaddress1, byte abyte0[], long l)
		throws IOException
	{
		UdpExchange udpexchange = new UdpExchange(l);
		try
		{
			udpexchange.bindLocal(socketaddress);
			// If the requested address could not be used, a random port is tried with no address.
			if (!udpexchange.bound)
			{
				udpexchange.bindLocal(null);
			}
			((DatagramChannel)udpexchange.key.channel()).connect(socketaddress1);
			((DatagramChannel)udpexchange.key.channel()).write(ByteBuffer.wrap(abyte0));
			return udpexchange.receive(512);
		}
		catch (Exception exception)
		{
			// Any failure, timeouts included, is reported as null.
			return null;
		}
		finally
		{
			udpexchange.cleanup();
		}
	}

	private UdpExchange(long l)
		throws IOException
	{
		super(DatagramChannel.open(), l);
	}

	static 
	{
		RandomWarmup randomwarmup = new RandomWarmup();
		new Thread(randomwarmup).start();
	}
}
