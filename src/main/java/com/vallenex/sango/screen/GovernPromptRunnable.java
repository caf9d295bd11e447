/*
 * On the render thread, shows the screen's barracks panel, slides it in 0.3 seconds to the
 * bottom-right corner of the camera view, and shows a status prompt.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.vallenex.sango.base.screen.BaseScreen;

final class GovernPromptRunnable implements Runnable
{
	final GovernPromptPoster poster;

	GovernPromptRunnable(final GovernPromptPoster poster)
	{
		this.poster = poster;
	}

	public final void run()
	{
		this.poster.screen.barracksPanel.setVisible(true);
		// Target x is the view's right edge minus the panel width, and y is its bottom edge. For
		// example, camera at (640, 360), view 1280×720 and panel width 300 give (980, 0).
		this.poster.screen.barracksPanel.addAction(Actions.moveTo(BaseScreen.camera.position.x + BaseScreen.camera.viewportWidth / 2.0F - this.poster.screen.barracksPanel.getWidth(), BaseScreen.camera.position.y - BaseScreen.camera.viewportHeight / 2.0F, 0.3F));
		this.poster.screen.showStatusText("大人，请施政！", true);
	}

}
