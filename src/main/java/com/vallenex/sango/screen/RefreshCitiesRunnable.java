/*
 * On the render thread, refreshes the screen's cities around the camera's current centre, then
 * starts the screen's next phase.
 */
package com.vallenex.sango.screen;

import com.vallenex.sango.base.screen.BaseScreen;

final class RefreshCitiesRunnable implements Runnable
{
	final RefreshCitiesPoster poster;

	RefreshCitiesRunnable(final RefreshCitiesPoster poster)
	{
		this.poster = poster;
	}

	public final void run()
	{
		this.poster.screen.refreshVisibleCities(BaseScreen.camera.position.x, BaseScreen.camera.position.y);
		this.poster.screen.startNextPhase();
	}

}
