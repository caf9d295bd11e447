/*
 * Runnable that shows a toast saying the chosen position cannot be reached.
 */
package com.vallenex.sango.screen;

import com.vallenex.sango.util.GameUtils;

final class BattleScreen$2 implements Runnable {
    final BattleScreen screen;

    BattleScreen$2(BattleScreen battleScreen) {
        this.screen = battleScreen;
    }

    public final void run() {
        GameUtils.showToast("该位置不可到达！");
    }
}
