/*
 * Click handler for one alliance row. It builds a confirmation question naming the role, choosing
 * "ally" or "dissolve the alliance" from the seed, shows it in the sprite's info panel, and
 * records the chosen action and target kingdom on the shared AllianceListSprite.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.RoleSeed;

public final class AllianceActionListener extends ClickListener {

    final AllianceListSprite sprite;
    final Role role;
    final RoleSeed seed;
    final Kingdom kingdom;

    public AllianceActionListener(AllianceListSprite sprite, Role role, RoleSeed seed, Kingdom kingdom) {
        this.sprite = sprite;
        this.role = role;
        this.seed = seed;
        this.kingdom = kingdom;
    }

    @Override
    public final void clicked(InputEvent arg0, float arg1, float arg2) {
        StringBuffer sb = new StringBuffer();
        // [#6ACEF2] and [] open and close a color-markup span around the role's name.
        sb.append("要和[#6ACEF2]");
        sb.append(this.role.getFullName());
        sb.append("[]");
        // A missing seed or a count of 0 or less counts as no alliance and offers ALLY; a count of
        // 1 or more offers RELIEVE.
        if (this.seed == null || this.seed.count <= 0) {
            sb.append("结盟");
            this.sprite.pendingAction = AllianceListSprite.ActionType.ALLY;
        } else {
            sb.append("解除盟约");
            this.sprite.pendingAction = AllianceListSprite.ActionType.RELIEVE;
        }
        sb.append("么？");
        this.sprite.infoPanel.setMessage(sb.toString());
        this.sprite.pendingTarget = this.kingdom;
    }
}
