package app.download;

/**
 * Draws one SecureRandom value, then clears warmedUp so UdpExchange may start binding random
 * ports.
 */
final class RandomWarmup
	implements Runnable
{

	@Override
	public final void run()
	{
		UdpExchange.random.nextInt();
		UdpExchange.warmedUp = false;
	}
}
