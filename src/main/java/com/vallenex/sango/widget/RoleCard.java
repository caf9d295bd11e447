/*
 * Builds a fixed-size card from the "dialog" frame texture, with an optional role banner behind it
 * and two colour-marked labels for the role's full name and a caller-supplied title. The banner
 * comes from the "_roles_" group by role code when the role's origin is null or blank, and
 * otherwise from "_user_defined_roles_" by origin; if that asset is absent the card has no banner.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.Role;

/**
 * 武将对话卡
 */
public final class RoleCard extends Group
{
	private TextureGroup portrait;
	private TextureGroup banner;
	//姓名及文本
	private Label nameLabel, titleLabel;
	
	public RoleCard(Role role,String title,Skin skin){
		this.portrait = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "dialog"));
		// The card takes the frame texture's size, so the label offsets below are relative to that
		// frame.
		this.setSize(portrait.getWidth(), portrait.getHeight());
		if(role.origin == null || "".contentEquals(role.origin.trim())){
			// The asset is looked up before the TextureGroup is made, so a missing banner leaves
			// banner null and nothing is added.
			if(GameAssets.getInstance().getAsset("_roles_", role.code) != null){
				this.banner = new TextureGroup((Texture)GameAssets.getInstance().getAsset("_roles_", role.code));
				this.banner.setPosition(18, 22);
				this.addActor(banner);
			}
		}else{
			if(GameAssets.getInstance().getAsset("_user_defined_roles_", role.origin) != null){
				this.banner = new TextureGroup((Texture)GameAssets.getInstance().getAsset("_user_defined_roles_", role.origin));
				this.banner.setPosition(18, 22);
				this.addActor(banner);
			}
		}
		// The frame is added after the banner so it draws on top of it; the banner sits at (18,
		// 22) inside the frame.
		this.addActor(portrait);
		this.nameLabel = new Label("[#6ACEF2]"+role.getFullName(), skin);
		// Subtracting the label height puts the label's top edge at y 90; the title below does the
		// same at y 67.
		this.nameLabel.setPosition(120, 90-nameLabel.getHeight());
		this.addActor(nameLabel);
		this.titleLabel = new Label("[WHITE]"+title+"[]", skin);
		this.titleLabel.setPosition(119,67-titleLabel.getHeight());
		this.addActor(titleLabel);
	}
}
