/*
 * Builds four right-aligned image buttons (recruitment, release, kill, back) in a 464 by 96 Group.
 * Each click posts event code 87, 88, 89 or 90 to the shared mainGame, with the clicked button as
 * the actor. The menu keeps only its layout table; what each button does is decided by whatever
 * receives those codes.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

/**
 * 人才菜单。
 *
 */
public final class RecruitMenu extends Group {

    private Table table;

    public RecruitMenu(Skin skin) {
        // 464 equals 4 × 116, the width share each button gets in every menu here.
        setSize(464, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        // padLeft and padRight chain on the same defaults, so every button gets 10 units on each
        // side, 20 between neighbours.
        table.defaults().padLeft(10).padRight(10);

        //征募
        final TextureGroup recruitment = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "recruitment"));
        recruitment.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(87, recruitment);
            }
        });
        table.add(recruitment);

        //释放
        final TextureGroup release = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "release"));
        release.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // Release posts 88, between recruitment's 87 and kill's 89; the codes rise with
                // cell order.
                GameContext.getInstance().mainGame.postActorEvent(88, release);
            }
        });
        table.add(release);

        //处斩
        final TextureGroup kill = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "kill"));
        kill.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(89, kill);
            }
        });
        table.add(kill);

        //返回
        final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        back.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // The back button posts 90, which differs from the back codes of the other menus.
                GameContext.getInstance().mainGame.postActorEvent(90, back);
            }
        });
        table.add(back);

        addActor(table);
    }
}
