/*
 * Runnable that, when run, queues a RefreshCitiesRunnable for its screen on the render thread.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;

final class RefreshCitiesPoster implements Runnable
{
	final MainGameScreen screen;

	RefreshCitiesPoster(final MainGameScreen screen)
	{
		this.screen = screen;
	}

	public final void run()
	{
		Gdx.app.postRunnable(new RefreshCitiesRunnable(this));
	}
}
