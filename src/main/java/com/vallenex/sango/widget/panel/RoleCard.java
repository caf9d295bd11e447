/*
 * Renders a 48 by 66 card for one Role: an experience bar and a health bar stacked over an
 * animated portrait, with a floating message label. Clicking the card posts event code 127 with
 * the card to mainGame. After the role's figures change, callers run refreshBars to redraw the
 * bars.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

/**
 * 人物卡。
 *
 */
public final class RoleCard extends Group {

    private Skin skin;
    public Role role;
    private Table table;
    public BorderedBar expBar, hpBar;
    private FrameSprite portrait;
    private Label messageLabel;

    public RoleCard(Skin skin, Role role) {
        setSize(48, 66);
        this.skin = skin;
        this.role = role;
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);

        expBar = new BorderedBar(getWidth(), 3, Color.BLUE);
        table.add(expBar).expand().fill();
        table.row();

        hpBar = new BorderedBar(getWidth(), 3, Color.RED);
        table.add(hpBar).expand().fill();
        table.row();

        // The portrait sheet is looked up by role.code in "_move_roles_". When that lookup yields
        // null, the key "ZZ" is used if baseGold is zero and "NV" otherwise.
        Texture roleCons = (Texture) GameAssets.getInstance().getAsset("_move_roles_",role.code);
        if(roleCons == null){
            if(role.baseGold == 0) {
                roleCons = (Texture) GameAssets.getInstance().getAsset("_move_roles_", "ZZ");
            }else {
                roleCons = (Texture) GameAssets.getInstance().getAsset("_move_roles_", "NV");
            }
        }

        portrait = new FrameSprite(roleCons , 11, 1, 10);
        portrait.playFrames(new int[]{0, 1, 6}, true);
        table.add(portrait).colspan(2).expand().fill();

        addActor(table);

        messageLabel = new Label("", skin);
        messageLabel.setVisible(false);
        messageLabel.setFontScale(0.8f);
        addActor(messageLabel);

        // Inside the anonymous listener, this would name the listener, so the card is captured as
        // self.
        final RoleCard self = this;
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(127,self);
            }
        });
    }

    public final void showMessage(String text) {
        messageLabel.setVisible(true);
        messageLabel.setText("[RED]" + text);
        // The x offset comes from the character count, which includes the five-character colour
        // tag. For the text "abc" the label holds "[RED]abc", 8 characters, so x = (48 − 8) / 2 =
        // 20, and y = 66 sits at the card's top.
        messageLabel.setPosition((getWidth() - messageLabel.getText().length) / 2, getHeight());
        // The label fades in for 0.1 s, holds 1.5 s and fades out for 0.1 s, ending transparent
        // but still marked visible.
        messageLabel.addAction(Actions.sequence(Actions.fadeIn(0.1f), Actions.delay(1.5f), Actions.fadeOut(0.1f)));
    }

    public final void setAnimating(boolean isAnimating) {
        portrait.setLooping(isAnimating);
    }

    public final void setFrames(int[] frames) {
        portrait.playFrames(frames, true);
    }

    public final void refreshBars() {
        int battlePower = GameUtils.getBattlePower(role);
        // Progress is mobility over battle power, capped at 1. Mobility 30 against power 60 gives
        // 0.5.
        if (role.mobility > battlePower) {
            expBar.setProgress(1);
        } else {
            expBar.setProgress((float)role.mobility * 1.0f/ battlePower);
        }
        // A maxHealth of -1 counts as 100, and health above the cap raises the cap. So health 120
        // shows a full bar, and health 50 with maxHealth -1 shows 0.5.
        int maxHealth = (role.maxHealth == -1) ? 100 : role.maxHealth;
        if (role.health > maxHealth) maxHealth = role.health;
        hpBar.setProgress((float) role.health * 1.0f / maxHealth);
    }
}
