/*
 * Full-screen role picker that lists roles as RoleDetailPanel rows in a scroll pane under a row of
 * clickable sort headers, followed by a tip bar and confirm, abort and back buttons. showRoles
 * rebuilds the whole layout each time it is called; a header click re-sorts a private copy of the
 * list and calls showRoles again, which also clears the current selection. In normal mode clicks
 * on a row toggle selection up to maxSelect; in recruitMode clicks move soldiers between the
 * panel's reserve or special pools and the clicked role through allocateSoldiers. Button clicks
 * post actor events 64, 65 and 66 to the main game.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.Gdx;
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
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.base.shape.RangeShape;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ArmyType;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.SafeArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RoleSelectPanel extends Group
{
	/**
	 * Upper bound on selectedRoles outside recruit mode; when it is 0 or less, the confirm button
	 * skips its selection-count checks.
	 */
	public int maxSelect;
	private Skin skin;
	/**
	 * Copied into each row's hideDetails when showRoles builds the rows, so changing it takes
	 * effect only on the next showRoles call.
	 */
	public boolean selectable;
	/**
	 * When true, row clicks allocate soldiers instead of selecting, and the confirm button posts
	 * its event without checking the selection count.
	 */
	public boolean recruitMode;
	/**
	 * The two soldier pools that allocateSoldiers draws from and refills; PLAIN, MOUNTAIN and
	 * WATER roles use reserveSoldiers, all other army types use specialSoldiers.
	 */
	public int reserveSoldiers;//预备兵
	public int specialSoldiers;//特种兵
	/**
	 * Filled by row clicks and emptied at the start of every showRoles call, including the
	 * re-render after a sort.
	 */
	public List<Role> selectedRoles;
	public Table root, roleTable;
	private ScrollPane scrollPane;
	private StatusBar header;
	private Table headerTable;
	private StatusBar tipPanel;
	public RangeShape background;
	/**
	 * Left padding between the sort header labels.
	 */
	private float cellPadding = 40;
	//排序规则：保存用户对列表排序的状态
	private String sortState;
	public Color highlightColor;
	
	/**
	 * Sets up only the background, the empty root table and the header bar; the role rows, tip bar
	 * and buttons exist only after showRoles has run.
	 */
	public RoleSelectPanel(Skin skin){
		this.skin = skin;
		this.maxSelect = 1;
		this.selectedRoles = new SafeArrayList<Role>();
		// sortState holds "<header text> <ASC|DESC>"; this initial value matches no header text,
		// so no arrow is shown and the first click on any header puts that column into ASC.
		this.sortState = "health  ";
		this.recruitMode = false;
		this.reserveSoldiers = 0;
		// The background shape is sized from this 1280 by 768 size, so it must be set before the
		// shape is built.
		this.setSize(1280, 768);
		this.root = new Table(skin);
		this.root.setFillParent(true);
		this.root.setTransform(false);
		this.background = new RangeShape(this.getWidth(), this.getHeight(), ShapeRenderer.ShapeType.Filled, new Color(0.31764707F, 0.31764707F, 0.19215687F, 1.0F));
		// Added before root so the filled background draws beneath every table.
		addActor(background);
		// The header bar carries headerTable, which is filled with the sort labels in showRoles.
		this.header = new StatusBar(skin);
		header.setPosition(0, getHeight()-header.getHeight());
		headerTable = new Table(skin);
		headerTable.setFillParent(true);
		header.addActor(headerTable);
		addActor(root);
	}
	
	
	
	/**
	 * 生成排序表头，当前排序列追加排序箭头
	 */
	private Label makeSortHeader(String text){
		// Splits the state into header text and direction; arr[1] is read only when the text
		// matches, which never happens for the initial single-word state.
		String[] arr = sortState.split(" ");
		if(arr[0].contentEquals(text)){
			// ASC gets "↓" because the ASC comparators put larger values first, so the list reads
			// top-down from high to low.
			if(arr[1].contentEquals("ASC")){
				text += "↓";
			}else if(arr[1].contentEquals("DESC")){
				text += "↑";
			}
		}
		return new Label(text, skin);
	}
	
	/**
	 * 显示武将列表面板
	 */
	public final void showRoles(final List<Role> roles){
		// Blocks the calling thread until the asset manager has finished loading, polling every
		// 500 ms; on the first call tipPanel is still null, so no progress is shown.
		while(!GameAssets.getInstance().assetManager.update()){
			if(tipPanel != null){
				// Progress is shown as a whole percentage, e.g. a progress of 0.374 becomes "37".
				showTip(String.valueOf(Math.round(GameAssets.getInstance().assetManager.getProgress()*100)));
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				
			}
		}
		// The sort listeners reorder this copy, never the caller's list, and each re-render makes
		// a fresh copy of it.
		final List<Role> sortedRoles = new ArrayList<Role>(roles);
		//清除原来面板上遗留的武将卡片
		if(roleTable != null){
			// Detaches the row panels left from the previous call before the old roleTable is
			// replaced below.
			for(Actor actor:roleTable.getChildren()){
				if(actor instanceof RoleDetailPanel){
					RoleDetailPanel detailPanel = (RoleDetailPanel) actor;
					detailPanel.remove();
				}
			}
		}
		//根据传入的参数重新渲染整个Table
		root.clear();
		//重新设置HEADER
		headerTable.clear();
		// The header's own table is cleared and headerTable re-attached so the sort labels built
		// below are the only content.
		header.table.clear();
		header.addActor(headerTable);
		root.add(header);
		root.row();
		root.align(Align.bottom);
		// Any selection is dropped on every rebuild, so sorting the list also deselects all roles.
		this.selectedRoles.clear();
		//点击排序
		Label healthLabel = makeSortHeader("[YELLOW]体力");
		// Each header follows the same pattern: a click on the active column flips ASC and DESC, a
		// click on another column starts it at ASC, then the copy is sorted and the panel rebuilt.
		healthLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]体力")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]体力" + " " + "DESC";
					}else{
						sortState = "[YELLOW]体力" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]体力" + " " + "ASC";
				}
				// Collections.sort is stable, so roles with equal values keep their order from the
				// previous sort.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						// The direction is read from sortState each time two roles are compared,
						// so it reflects the state just set above.
						if(sortState.split(" ")[1].contentEquals("ASC")){
							// Integer.compareTo avoids the overflow a plain subtraction could hit;
							// in ASC, health 80 against 50 returns a negative value for role2 =
							// 80, so 80 sorts first.
							result = Integer.valueOf(role2.health).compareTo(role1.health);
						}else{
							result = Integer.valueOf(role1.health).compareTo(role2.health);
						}
						return result;
					}
				});
				// Rebuilding from inside the click handler replaces this label and its listener
				// with new ones that see the updated sortState.
				showRoles(sortedRoles);
			}
		});
		// Header labels are added left to right in this order; each carries the same left padding.
		headerTable.add(healthLabel).padLeft(cellPadding);
		Label attackLabel = makeSortHeader("[YELLOW]武力");
		attackLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]武力")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]武力" + " " + "DESC";
					}else{
						sortState = "[YELLOW]武力" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]武力" + " " + "ASC";
				}
				if(sortState.split(" ")[1].contentEquals("ASC")){
					attackLabel.setText("[YELLOW]武力↑");
				}else{
					attackLabel.setText("[YELLOW]武力↓");
				}
				// Sorts on the role's damage value.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.damage).compareTo(role1.damage);
						}else{
							result = Integer.valueOf(role1.damage).compareTo(role2.damage);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(attackLabel).padLeft(cellPadding);
		Label wiseLabel = makeSortHeader("[YELLOW]知识");
		wiseLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]知识")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]知识" + " " + "DESC";
					}else{
						sortState = "[YELLOW]知识" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]知识" + " " + "ASC";
				}
				// Sorts on the role's wise value.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.wise).compareTo(role1.wise);
						}else{
							result = Integer.valueOf(role1.wise).compareTo(role2.wise);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(wiseLabel).padLeft(cellPadding);
		Label virtueLabel = makeSortHeader("[YELLOW]品德");
		virtueLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]品德")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]品德" + " " + "DESC";
					}else{
						sortState = "[YELLOW]品德" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]品德" + " " + "ASC";
				}
				// Sorts on the role's virtue value.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.virtue).compareTo(role1.virtue);
						}else{
							result = Integer.valueOf(role1.virtue).compareTo(role2.virtue);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(virtueLabel).padLeft(cellPadding);
		Label charmLabel = makeSortHeader("[YELLOW]忠诚");
		charmLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]忠诚")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]忠诚" + " " + "DESC";
					}else{
						sortState = "[YELLOW]忠诚" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]忠诚" + " " + "ASC";
				}
				// Sorts on the role's charm value.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.charm).compareTo(role1.charm);
						}else{
							result = Integer.valueOf(role1.charm).compareTo(role2.charm);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(charmLabel).padLeft(cellPadding);
		Label politicsLabel = makeSortHeader("[YELLOW]政治");
		politicsLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]政治")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]政治" + " " + "DESC";
					}else{
						sortState = "[YELLOW]政治" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]政治" + " " + "ASC";
				}
				// Sorts on basePolitics.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.basePolitics).compareTo(role1.basePolitics);
						}else{
							result = Integer.valueOf(role1.basePolitics).compareTo(role2.basePolitics);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(politicsLabel).padLeft(cellPadding);
		Label leadLabel = makeSortHeader("[YELLOW]统帅");
		leadLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]统帅")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]统帅" + " " + "DESC";
					}else{
						sortState = "[YELLOW]统帅" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]统帅" + " " + "ASC";
				}
				// Sorts on baseLead.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.baseLead).compareTo(role1.baseLead);
						}else{
							result = Integer.valueOf(role1.baseLead).compareTo(role2.baseLead);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(leadLabel).padLeft(cellPadding);
		Label experienceLabel = makeSortHeader("[YELLOW]经验");
		experienceLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]经验")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]经验" + " " + "DESC";
					}else{
						sortState = "[YELLOW]经验" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]经验" + " " + "ASC";
				}
				// Sorts on experience.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.experience).compareTo(role1.experience);
						}else{
							result = Integer.valueOf(role1.experience).compareTo(role2.experience);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(experienceLabel).padLeft(cellPadding);
		Label affinityLabel = makeSortHeader("[YELLOW]相性");
		affinityLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]相性")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]相性" + " " + "DESC";
					}else{
						sortState = "[YELLOW]相性" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]相性" + " " + "ASC";
				}
				// Sorts on the role's ordinal value.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.ordinal).compareTo(role1.ordinal);
						}else{
							result = Integer.valueOf(role1.ordinal).compareTo(role2.ordinal);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(affinityLabel).padLeft(cellPadding);
		Label troopsLabel = makeSortHeader("[YELLOW]兵力");
		troopsLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]兵力")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]兵力" + " " + "DESC";
					}else{
						sortState = "[YELLOW]兵力" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]兵力" + " " + "ASC";
				}
				// Sorts on mobility, the same value allocateSoldiers raises and lowers.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.mobility).compareTo(role1.mobility);
						}else{
							result = Integer.valueOf(role1.mobility).compareTo(role2.mobility);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(troopsLabel).padLeft(cellPadding);
		Label weaponLabel = makeSortHeader("[YELLOW]武器");
		weaponLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]武器")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]武器" + " " + "DESC";
					}else{
						sortState = "[YELLOW]武器" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]武器" + " " + "ASC";
				}
				// Compares the priority of each role's primary equipment, so every role in the
				// list must return a primary equipment here.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.getPrimaryEquip().priority).compareTo(role1.getPrimaryEquip().priority);
						}else{
							result = Integer.valueOf(role1.getPrimaryEquip().priority).compareTo(role2.getPrimaryEquip().priority);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(weaponLabel).padLeft(cellPadding);
		Label armorLabel = makeSortHeader("[YELLOW]防具");
		armorLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(sortState.startsWith("[YELLOW]防具")){
					if(sortState.split(" ")[1].contentEquals("ASC")){
						sortState = "[YELLOW]防具" + " " + "DESC";
					}else{
						sortState = "[YELLOW]防具" + " " + "ASC";
					}
				}else{
					sortState = "[YELLOW]防具" + " " + "ASC";
				}
				// Compares the seniority of each role's secondary equipment, so every role in the
				// list must return a secondary equipment here.
				Collections.sort(sortedRoles, new Comparator(){
					public int compare(Object arg0, Object arg1){
						Role role1 = (Role)arg0;
						Role role2 = (Role)arg1;
						int result;
						if(sortState.split(" ")[1].contentEquals("ASC")){
							result = Integer.valueOf(role2.getSecondaryEquip().seniority).compareTo(role1.getSecondaryEquip().seniority);
						}else{
							result = Integer.valueOf(role1.getSecondaryEquip().seniority).compareTo(role2.getSecondaryEquip().seniority);
						}
						return result;
					}
				});
				showRoles(sortedRoles);
			}
		});
		headerTable.add(armorLabel).padLeft(cellPadding);
		
		// A new table is made on each call; the old one is discarded along with its scroll pane.
		roleTable = new Table(skin);
		
		this.scrollPane = new ScrollPane(roleTable);
		// Spans 12 columns and expands to take the space left between the header and the bottom
		// rows.
		root.add(scrollPane).colspan(12).fill().expand().align(Align.topLeft);
		// One RoleDetailPanel per role in sorted order, each on its own row.
		for(final Role role:sortedRoles){
			final RoleDetailPanel detail = new RoleDetailPanel(skin,role);
			detail.hideDetails = this.selectable;
			// rebuild runs after hideDetails is set so the row is laid out with the current
			// setting.
			detail.rebuild();
			detail.addListener(new ClickListener(){
				public void clicked(InputEvent event, final float x, float y) {
					// The allocation is deferred to the next frame through postRunnable; the click
					// x is passed along because it decides between adding and withdrawing
					// soldiers.
					if(recruitMode){
						Gdx.app.postRunnable(new Runnable(){
							public void run() {
								allocateSoldiers(x, role, detail);
							}
						});
					}else if(selectedRoles.contains(role)){
						// A second click on a selected role deselects it.
						detail.setSelected(false);
						selectedRoles.remove(role);
					}else if(selectedRoles.size() < maxSelect){
				        // Selection succeeds only while fewer than maxSelect roles are chosen;
				        // with maxSelect 1 a second role is refused until the first is deselected.
				        detail.setSelected(true);
						selectedRoles.add(role);
						tipPanel.setMessage("请选择武将！");
					}else{
						// At the limit the clicked row stays unselected and the tip shows the
						// limit.
						detail.setSelected(false);
						tipPanel.setMessage("只能选择[#DA7900]"+maxSelect+"[]名武将！");
					}
				}
			});
			roleTable.add(detail);
			roleTable.row();
		}
		root.row();
		// The tip bar is created after the rows, so listeners reach it through the field at click
		// time rather than at build time.
		tipPanel = new StatusBar(skin);
		if(recruitMode){
			// In recruit mode the tip starts with the current sizes of both pools;
			// allocateSoldiers rewrites it after every allocation.
			tipPanel.setMessage("点击武将名片可以分配兵士(预备兵[#DA7900]"+reserveSoldiers+"[]人，特种兵[#DA7900]"+specialSoldiers+"[]人)!");
		}else{
			tipPanel.setMessage("请选择武将！");
		}
		root.add(tipPanel).colspan(12).align(Align.topLeft);
		root.row();
		Table buttonTable = new Table(skin);
		final TextureGroup confirmButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "confirm"));
		confirmButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Outside recruit mode with a positive maxSelect, confirm requires between 1 and
				// maxSelect selected roles; e.g. with maxSelect 3 and none selected it only shows
				// a tip.
				if(maxSelect > 0 && !recruitMode && selectedRoles.size() <= 0){
					tipPanel.setMessage("至少选择[#DA7900]1[]名武将！");
				}else if(maxSelect > 0 && !recruitMode && (selectedRoles.size() > maxSelect)){
					tipPanel.setMessage("最多选择[#DA7900]"+maxSelect+"[]名武将！");
				}else{
					// The button itself is passed as the event source with code 64; the receiver
					// is expected to read selectedRoles from this panel.
					GameContext.getInstance().mainGame.postActorEvent(64,confirmButton);
				}
			}
		});
		buttonTable.add(confirmButton).padLeft(10).padRight(10);
		final TextureGroup abortButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "abort"));
		abortButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Abort posts code 65 with no checks.
				GameContext.getInstance().mainGame.postActorEvent(65,abortButton);
			}
		});
		buttonTable.add(abortButton).padLeft(10).padRight(10);
		final TextureGroup backButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "back"));
		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Back posts code 66 with no checks.
				GameContext.getInstance().mainGame.postActorEvent(66,backButton);
			}
		});
		buttonTable.add(backButton).padLeft(10).padRight(10);
		// The three buttons sit in their own table aligned to the right under the tip bar.
		root.add(buttonTable).colspan(12).align(Align.right);
	}
	
	/**
	 * x is the click position in the row's own coordinates; below 640 moves soldiers from a pool
	 * to the role, otherwise withdraws 100 back to the pool.
	 */
	private synchronized void allocateSoldiers(float x, Role role, RoleDetailPanel detail){
		// The per-role cap is 1000 unless the leadEffect setting is on, in which case it comes
		// from GameUtils.getBattlePower for this role.
		int maxTroops = 1000;//默认最大带兵数为1000
		if(GameSettings.getInstance().leadEffect){
			maxTroops = GameUtils.getBattlePower(role);
		}
		// PLAIN, MOUNTAIN and WATER roles draw on reserveSoldiers; every other army type uses
		// specialSoldiers with the same rules.
		if(role.getArmyType()==ArmyType.PLAIN || role.getArmyType()==ArmyType.MOUNTAIN || role.getArmyType()==ArmyType.WATER){
			if(x < 640){
				//带兵
				if(reserveSoldiers >= 100){
					// A full step adds 100 but never past the cap: with mobility 950, cap 1000 and
					// 300 reserve, only 50 is added and the reserve becomes 250.
					if(role.mobility < maxTroops){
						if((role.mobility + 100) > maxTroops){
							int actual = maxTroops - role.mobility;//实际上增加的兵力
							role.setMobility(maxTroops);
							reserveSoldiers -= actual;
						}else{
							role.setMobility(role.mobility + 100);
							reserveSoldiers -= 100;
						}
					}else{
						GameUtils.showToast("已经达到最大带兵限制！");
					}
				}else{
					// With fewer than 100 in the pool, whatever remains is moved, still capped:
					// with 60 reserve, mobility 980 and cap 1000, 20 moves and 40 stays.
					if(reserveSoldiers > 0 && role.mobility < maxTroops){
						if((role.mobility+reserveSoldiers) > maxTroops){
							int actual = maxTroops - role.mobility;//实际上增加的兵力
							role.setMobility(maxTroops);
							reserveSoldiers -= actual;
						}else{
							role.setMobility(role.mobility + reserveSoldiers);
							reserveSoldiers = 0;
						}
					}
					// This toast is shown whenever the pool started below 100, whether or not
					// soldiers were moved.
					GameUtils.showToast("预备兵少于100人！");
				}
			}else{
				//撤兵
				if(role.mobility >= 100){
					// Withdrawing takes exactly 100 and needs at least 100 on the role; the cap is
					// not consulted here.
					role.setMobility(role.mobility - 100);
					reserveSoldiers += 100;
				}else{
					GameUtils.showToast("这个将军的兵士少于100人！");
				}
			}
		}else{//特种兵
			if(x < 640){
				//带兵
				if(specialSoldiers >= 100){
					if(role.mobility < maxTroops){
						if((role.mobility + 100) > maxTroops){
							int actual = maxTroops - role.mobility;//实际上增加的兵力
							role.setMobility(maxTroops);
							specialSoldiers -= actual;
						}else{
							role.setMobility(role.mobility + 100);
							specialSoldiers -= 100;
						}
					}else{
						GameUtils.showToast("已经达到最大带兵限制！");
					}
				}else{
					// Same partial transfer as for reserve soldiers, applied to the special pool.
					if(specialSoldiers > 0 && role.mobility < maxTroops){
						if((role.mobility + specialSoldiers) > maxTroops){
							int actual = maxTroops - role.mobility;//实际上增加的兵力
							role.setMobility(maxTroops);
							specialSoldiers -= actual;
						}else{
							role.setMobility(role.mobility + specialSoldiers);
							specialSoldiers = 0;
						}
					}
					GameUtils.showToast("特种兵预备兵已经完全分配！");
				}
			}else{
				//撤兵
				if(role.mobility >= 100){
					role.setMobility(role.mobility - 100);
					specialSoldiers += 100;
				}else{
					GameUtils.showToast("这个将军的兵士少于100人！");
				}
			}
		}
		//重新渲染这个武将卡片
		detail.rebuild();
		// The row is rebuilt and the tip rewritten after every branch, including those that only
		// showed a toast.
		tipPanel.setMessage("点击武将名片可以分配兵士(预备兵[#DA7900]"+reserveSoldiers+"[]人，特种兵[#DA7900]"+specialSoldiers+"[]人)!");
	}
	
	/**
	 * Usable only after showRoles has created the tip bar.
	 */
	public final void showTip(String text){
		this.tipPanel.setMessage(text);
	}
}
