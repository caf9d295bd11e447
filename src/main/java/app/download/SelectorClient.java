/*
 * Base for a non-blocking exchange on one channel. The constructor switches the channel to
 * non-blocking mode and registers it with a new selector using an empty interest set, so nothing
 * is selected until the interest changes. cleanup closes both.
 */
package app.download;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

// a non-blocking channel registered with its own selector, with the time its exchange must end by
class SelectorClient
{

	protected SelectionKey key;
	protected long endTime;

	protected SelectorClient(SelectableChannel selectablechannel, long l)
		throws IOException
	{
		endTime = l;
		selectablechannel.configureBlocking(false);
		key = selectablechannel.register(Selector.open(), 0);
	}

	protected final void cleanup()
		throws IOException
	{
		// Both the selector and the channel belong to this client.
		key.selector().close();
		key.channel().close();
	}
}
