/*
 * Full-screen 1280x768 picker for a single Weapon. Each of three tab labels queries the state DAO
 * with the current game id, the filter and a category, and passes the result to showItems.
 * showItems rebuilds the content as a scrollable list of ItemDetailPanels followed by a hint bar
 * and confirm, abort and back buttons. A click on a row toggles selectedItem, and the buttons post
 * actor events to the main game; confirm posts only once an item is selected. contentTable stays
 * empty until showItems runs.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.shape.RangeShape;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.util.GameContext;

import java.util.List;

public final class WeaponSelectPanel extends Group {

	private StatusBar tabBar;

	public Weapon selectedItem;

	public String filter;

	public Table contentTable;

	public Color highlightColor;

	public RangeShape background;

	private ScrollPane scrollPane;

	public Table listTable;

	private StateDao itemFinder;

	private Table tabTable;

	private StatusBar hintLabel;

	private Skin skin;
	
	public WeaponSelectPanel(Skin skin) {
		this.skin = skin;
		// The DAO is fetched once, so GameContext and its platform config must exist when the
		// panel is constructed.
		itemFinder = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
		setSize(1280, 768);
		contentTable = new Table(skin);
		contentTable.setFillParent(true);
		contentTable.setTransform(false);

		tabBar = new StatusBar(skin);
		tabBar.setPosition(0, getHeight() - tabBar.getHeight());
		// The StatusBar's own table is emptied so that only the tab labels show in it.
		tabBar.table.clear();

		tabTable = new Table(skin);
		tabTable.setFillParent(true);
		tabBar.addActor(tabTable);
		Label tabWeapon = new Label("[YELLOW]武器[]", skin);
		Label tabArmor = new Label("[YELLOW]防具[]", skin);
		Label tabBook = new Label("[YELLOW]书籍[]", skin);
		tabTable.add(tabWeapon).padLeft(40);
		tabTable.add(tabArmor).padLeft(40);
		tabTable.add(tabBook).padLeft(40);

		tabWeapon.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// filter is read at click time, so any change to it applies to the next query, and
				// the result replaces the whole list.
				List<Weapon> items = itemFinder.findByGameAndNames(GameContext.getInstance().gameId, filter, "武器");
				showItems(items);
			}
		});

		tabArmor.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				List<Weapon> items = itemFinder.findByGameAndNames(GameContext.getInstance().gameId, filter, "防具");
				showItems(items);
			}
		});

		tabBook.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				List<Weapon> items = itemFinder.findByGameAndNames(GameContext.getInstance().gameId, filter, "书籍");
				showItems(items);
			}
		});

		background = new RangeShape(getWidth(), getHeight(), ShapeRenderer.ShapeType.Filled, new Color(0.3176470588f, 0.3176470588f, 0.1921568627f, 1f));
		addActor(background);

		BorderedBar titleBar = new BorderedBar(1280, 50, new Color(0.3176470588f, 0.3176470588f, 0.1921568627f, 1f));
		titleBar.setPosition(0, getHeight() - 50);
		addActor(titleBar);
		
		// Added last so the table draws above the background and the title bar.
		addActor(contentTable);
	}

	public final void showItems(List<Weapon> items) {
		// Each item's picture and the three shared ZX, ZY and ZZ pictures are queued.
		// finishLoading then blocks until all of them are loaded, because ItemDetailPanel.setItem
		// reads the textures straight away.
		for (Weapon item : items) {
			GameAssets.getInstance().addWeaponPicture(item.code);
		}
		GameAssets.getInstance().addWeaponPicture("ZX");
		GameAssets.getInstance().addWeaponPicture("ZY");
		GameAssets.getInstance().addWeaponPicture("ZZ");
		GameAssets.getInstance().assetManager.finishLoading();
		
		contentTable.clear();
		contentTable.align(Align.bottom);
		// tabBar is added again on each rebuild because clear removed it from contentTable.
		contentTable.add(tabBar);
		contentTable.row();
		// A new list table is made on each call, replacing the previous rows and their listeners.
		listTable = new Table(skin);
		listTable.setTransform(false);
		scrollPane = new ScrollPane(listTable);
		contentTable.add(scrollPane).fill().expand().align(Align.topLeft);
		for (final Weapon item : items) {
			final ItemDetailPanel detail = new ItemDetailPanel(120, skin);
			detail.setItem(item);
			// setSelected reads selectedColor only when a row is clicked, so assigning it after
			// setItem still takes effect.
			detail.selectedColor = highlightColor;
			detail.addListener(new ClickListener() {

				@Override
				public final void clicked(InputEvent event, float x, float y) {
					// Every row is reset to its default color first, so at most one row is
					// highlighted.
					for (Actor a : listTable.getChildren()) {
						if (a instanceof ItemDetailPanel) {
							((ItemDetailPanel) a).setSelected(false);
						}
					}
					// Rows are matched by code. Clicking the selected item again deselects it; for
					// example, click A and then A again leaves selectedItem null and A
					// unhighlighted. Clicking any other row selects that row.
					if (selectedItem != null && selectedItem.code.contentEquals(item.code)) {
						detail.selected = false;
						selectedItem = null;
					} else {
						detail.selected = true;
						selectedItem = item;
					}
					detail.setSelected(detail.selected);
				}
			});
			listTable.add(detail);
			listTable.row();
		}

		contentTable.row();
		hintLabel = new StatusBar(skin);
		hintLabel.setMessage("请选择武器！");
		contentTable.add(hintLabel).align(Align.topLeft);
		contentTable.row();
		Table decisionTable = new Table(skin);
		final TextureGroup confirm = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "confirm"));
		confirm.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// With no selection, only the hint text changes and no event is posted.
				if (selectedItem == null) {
					hintLabel.setMessage("必须选择[#DA7900]1[]种武器。");
					return;
				}
				// Each button posts its own numeric id together with itself as the actor.
				GameContext.getInstance().mainGame.postActorEvent(108, confirm);
			}
		});
		decisionTable.add(confirm).padLeft(10).padRight(10);
		final TextureGroup abort = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "abort"));
		abort.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(109, abort);
			}
		});
		decisionTable.add(abort).padLeft(10).padRight(10);
		final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
		back.addListener(new ClickListener() {

			@Override
			public final void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(110, back);
			}
		});
		decisionTable.add(back).padLeft(10).padRight(10);
		contentTable.add(decisionTable).align(Align.right);
	}

}
