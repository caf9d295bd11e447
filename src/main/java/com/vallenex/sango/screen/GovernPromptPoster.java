/*
 * Runnable that, each time it runs, queues a GovernPromptRunnable for its screen on the render
 * thread.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;

final class GovernPromptPoster implements Runnable
{
	final MainGameScreen screen;
	
	GovernPromptPoster(final MainGameScreen screen)
	{
		this.screen = screen;
	}
	
	public final void run()
	{
		Gdx.app.postRunnable(new GovernPromptRunnable(this));
	}
}
