/*
 * Draws one role as a fixed-layout card of labels and icons over a background image, in three
 * modes: a compact view, an expanded view toggled by arrows, and an editor view that shows every
 * field. rebuild discards all children and recreates them from role and the flags selected,
 * detailed, editable and hideDetails, so a change to any of these needs a rebuild afterwards;
 * setSelected does this itself. Clickable icons fetch role text over HTTP for RoleBioListener,
 * list skill entries as toasts, or open a dialog with a long name. showText swaps the card for one
 * line of text until the next rebuild.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.event.ResponseCallback;
import com.vallenex.sango.dao.ConfigDao;
import com.vallenex.sango.entity.Profile;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.http.RoleBaseHandler;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.HashMap;
import java.util.Map;

public final class RoleDetailPanel extends Group {

	/**
	 * Read by rebuild: it adds the selection frame in compact view and fills the text of row 32,
	 * which only the editor view draws.
	 */
	public boolean selected;
	private ConfigDao roleRepository;
	public Role role;

	/**
	 * Package-private so RoleBioListener can build its dialog with the same skin.
	 */
	Skin skin;
	private Image simpleImage;
	private Image detailImage;
	private Image editorImage;
	private Image selectedFrame;
	private Image upArrow;
	/**
	 * Outside editor mode, chooses between the 29-label expanded layout and the 22-label compact
	 * one; the arrow icons flip it and then rebuild.
	 */
	boolean detailed;
	private Image downArrow;
	/**
	 * When true, rebuild draws the editor background and all 33 labels, and detailed no longer
	 * affects the background or the arrows.
	 */
	public boolean editable;
	/**
	 * When set, rebuild masks most values as *** but keeps rows 0, 1, 4, 14 and 21 to 28 readable.
	 */
	boolean hideDetails;
	private Image infoBar;

	/**
	 * Loads the compact, expanded and arrow images once so they can be reused; only the compact
	 * background is attached until rebuild runs.
	 */
	public RoleDetailPanel(Skin skin, Role role) {
		this.skin = skin;
		this.role = role;
		simpleImage = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "role_detail_simple"));
		selectedFrame = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "role_selected_simple"));

		detailImage = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "role_detail_all"));
		upArrow = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "up_arrow"));
		downArrow = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "down_arrow"));

		addActor(simpleImage);
		// The compact size is set here so the card has a size before the first rebuild, which then
		// resizes it to whichever background it picks.
		setSize(1280, 173);
		simpleImage.setPosition(0, 0);
		// Kept for the skill lookups made when the skill icon is clicked.
		roleRepository = GameContext.getInstance().mainGame.platform.getConfig().getConfigDao();
		hideDetails = false;
		infoBar = new Image((Texture) GameAssets.getInstance().getAsset("share", "info_bar"));
	}

	public final void showText(String text) {
		clearChildren();
		// The info bar is stretched to twice its height behind a fill-parent table that centres
		// the text over the card; the next rebuild clears both.
		infoBar.setScale(1, 2);
		addActor(infoBar);

		Table table = new Table(skin);
		table.setFillParent(true);
		addActor(table);

		table.add(text);
	}

	/**
	 * Recreates every child from scratch, so actors added by showText or by other code are
	 * dropped; with a null role the card is left empty.
	 */
	public final void rebuild() {
		clearChildren();
		infoBar.remove();

		if (role != null) {
			if (!editable) {
				if (detailed) {
					// The panel takes the background's size, so every label position below,
					// measured down from getHeight, follows the background in use.
					setSize(detailImage.getWidth(), detailImage.getHeight());
					addActor(detailImage);
					simpleImage.remove();
				} else {
					setSize(simpleImage.getWidth(), simpleImage.getHeight());
					addActor(simpleImage);
					detailImage.remove();
				}
			} else {
				// Editor mode loads a fresh editor image on each rebuild, unlike the reused
				// compact and expanded images.
				editorImage = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "role_detail_editor"));
				setSize(editorImage.getWidth(), editorImage.getHeight());
				addActor(editorImage);
			}
			String origin = role.origin;
			// A null or blank origin means a built-in role whose portrait is keyed by code;
			// otherwise origin keys a user-defined portrait. In both cases the portrait is skipped
			// when the asset is absent.
			if (origin == null || "".contentEquals(origin.trim())) {
				if (GameAssets.getInstance().getAsset("_roles_", role.code) != null) {
					Image image = new Image((Texture) GameAssets.getInstance().getAsset("_roles_", role.code));
					image.setOrigin(0, 0);
					// With its origin at the corner, the portrait's top edge sits 30 pixels below
					// the card's top, at x 42.
					image.setPosition(42, this.getHeight() - image.getHeight() - 30);
					addActor(image);
				}
			} else {
				if (GameAssets.getInstance().getAsset("_user_defined_roles_", origin) != null) {
					Image image = new Image((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", origin));
					image.setOrigin(0, 0);
					image.setPosition(42, this.getHeight() - image.getHeight() - 30);
					addActor(image);
				}
			}

			com.badlogic.gdx.utils.StringBuilder armyAndBuilder = new com.badlogic.gdx.utils.StringBuilder();
			// Terrain types get the role's army type name plus a suffix, the named elite units get
			// a fixed title, and any other type leaves the text empty.
			switch (role.getArmyType()) {
			case MOUNTAIN:
			case WATER:
			case PLAIN:
				armyAndBuilder.append(role.armyTypeName).append("军");
				break;
			case TIGER:
				armyAndBuilder.append("虎豹骑");
				break;
			case QING:
				armyAndBuilder.append("青州兵");
				break;
			case TRAP:
				armyAndBuilder.append("陷阵营");
				break;
			case WHITE:
				armyAndBuilder.append("白马义从");
				break;
			case EAR:
				armyAndBuilder.append("白耳精兵");
				break;
			case DAN:
				armyAndBuilder.append("丹杨兵");
				break;
			case IRON:
				armyAndBuilder.append("西凉铁骑");
				break;
			case DEAD:
				armyAndBuilder.append("先登死士");
				break;
			case FLY:
				armyAndBuilder.append("无当飞军");
				break;
			case PLANT_ARMOR:
				armyAndBuilder.append("藤甲兵");
				break;
			case ZHUGE_CROSSBOW:
				armyAndBuilder.append("诸葛连弩");
				break;
			case TIGER_PROTECT:
				armyAndBuilder.append("虎卫军");
				break;
			default:
				break;
			}
			// Bonus damage is the primary equipment's value plus the secondary's only when that is
			// positive: 5 and -2 give 5, while 5 and 3 give 8. Shield below does the same with the
			// two parts swapped.
			int extraDamage = GameUtils.getAttributeValue(role.getPrimaryEquip(), "damage");
			int vicePartDamage = GameUtils.getAttributeValue(role.getSecondaryEquip(), "damage");
			if (vicePartDamage > 0) {
				extraDamage += vicePartDamage;
			}
			int extraShield = GameUtils.getAttributeValue(role.getSecondaryEquip(), "shield");
			int mainPartShield = GameUtils.getAttributeValue(role.getPrimaryEquip(), "shield");
			if (mainPartShield > 0) {
				extraShield += mainPartShield;
			}
			// The same baseGold field picks this relation label (1 selects the second) and the sex
			// text in row 1 (0 selects the first).
			String relationLabel = "妻";
			if (role.baseGold == 1) {
				relationLabel = "夫";
			}
			String region = "";
			String scenarioLabel = "";
			// Region and scenario are looked up only for the editor view, the only mode that draws
			// rows 29 to 31; a level outside 1 to 3 leaves the scenario blank.
			if (editable) {
				region = GameContext.getInstance().mainGame.platform.getConfig().getForceDao()
						.findByName(role.getFiefName(), role.level).name;

				if (role.level == 1) {
					scenarioLabel = "原版设定";
				} else if (role.level == 2) {
					scenarioLabel = "群雄割据";
				} else if (role.level == 3) {
					scenarioLabel = "黄巾起义";
				}
			}
			int wiseBonus = role.getWiseBonus();
			int politicsBonus = role.getPoliticsBonus();
			int leadBonus = role.getLeadBonus();
			int virtueBonus = role.getVirtueBonus();

			// resolve the names of related roles once and cache them on the role
			if (role.relativeName == null && role.remark != null) {
				role.relativeName = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao()
						.readName(role.remark);
			} else if (role.remark == null || "".contentEquals(role.remark.trim())) {
				// The first branch wins whenever the name is uncached and a remark exists, even a
				// blank one. So the placeholder is set when remark is null, or when a name is
				// already cached and remark is blank. Note and motto follow the same pattern.
				role.relativeName = "--";
			}
			if (role.secondRelativeName == null && role.note != null) {
				role.secondRelativeName = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao()
						.readName(role.note);
			} else if (role.note == null || "".contentEquals(role.note.trim())) {
				role.secondRelativeName = "--";
			}
			if (role.spouseName == null && role.motto != null) {
				role.spouseName = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao()
						.readName(role.motto);
			} else if (role.motto == null || "".contentEquals(role.motto.trim())) {
				role.spouseName = "--";
			}
			// the role's own code is taken out of the space separated list before resolving
			if (role.kinNames == null && role.description != null) {
				// Padding with spaces lets replace match the code only as a whole token, even at
				// either end: description "A B C" with code "B" becomes " A C " before
				// normalizeName.
				role.kinNames = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao()
						.normalizeName((" " + role.description + " ").replace(" " + role.code + " ", " "));
			} else if (role.description == null || "".contentEquals(role.description.trim())) {
				role.kinNames = " -- ";
			}

			// Each row holds text, x, and a downward offset from the card's top. Rows are picked
			// by index for the mode cut-off, the masking, the layout switch and the icons, so
			// their order must not change. At offset 30 on a card 173 high, a label 20 high lands
			// at y 123.
			String seg[][] = new String[][]{
					{role.getFullName(), "172", "30"},
					{"" + (role.baseGold == 0 ? "男" : "女"), "368", "30"},
					{"" + role.getLevel(), "468", "30"},
					{"" + role.experience, "600", "30"},
					{role.getSkillName(), "846", "30"},
					{armyAndBuilder.toString(), "970", "30"},
					{"" + role.mobility, "1130", "30"},
					{"" + role.health, "198", "70"},
					{"" + role.virtue + (virtueBonus > 0 ? "[GOLD]+" + virtueBonus + "[]" : ""), "330", "70"},
					{role.roleType == 1 ? "- -" : "" + role.charm, "467", "73"},
					{"" + role.baseLead + (leadBonus > 0 ? "[GOLD]+" + leadBonus + "[]" : ""), "599", "70"},
					{"" + role.wise + (wiseBonus > 0 ? "[GOLD]+" + wiseBonus + "[]" : ""), "731", "70"},
					{"" + role.damage, "865", "70"},
					{"" + role.basePolitics + (politicsBonus > 0 ? "[GOLD]+" + politicsBonus + "[]" : ""), "998", "70"},
					{"" + role.ordinal, "1159", "70"},
					{role.getPrimaryEquip().name, "223", "110"},
					{"+" + extraDamage, "362", "110"},
					{role.getSecondaryEquip().name, "483", "110"},
					{"+" + extraShield, "610", "110"},
					{"普通", "730", "110"},
					{role.getWeapon() == null ? "无" : "[GOLD]" + role.getWeapon().name, "985", "110"},
					{"", "1210", "110"},
					{role.relativeName, "200", "150"},
					{role.secondRelativeName, "387", "150"},
					{relationLabel, "544", "150"},
					{role.spouseName, "582", "150"},
					{role.kinNames, "838", "150"},
					{role.getFactionName().length() < 20 ? role.getFactionName() : role.getFactionName().substring(0, 20), "280", "190"},
					{role.getBirthplaceName().length() < 20 ? role.getBirthplaceName() : role.getBirthplaceName().substring(0, 20), "815", "190"},
					{region, "220", "230"},
					{"" + role.baseSpeed, "515", "230"},
					{scenarioLabel, "752", "230"},
					{selected ? "已选择" : "", "42", "178"}
			};
			// Rows 0 to 21 make the compact view, where row 21 is the empty label that places the
			// arrow; rows 0 to 28 make the expanded view. Only the editor view draws all 33 rows.
			int count = 0;
			if (editable) {
				count = seg.length;
			} else {
				if (detailed) {
					count = 29;
				} else {
					count = 22;
				}
			}
			for (int i = 0; i < count; i++) {
				Label label = new Label("[STD]" + seg[i][0], skin);
				label.setOrigin(0, 0);
				if (hideDetails) {
					// Listed indices stay readable; every other drawn label keeps its position but
					// shows ***.
					if (i == 0 || i == 1 || i == 4 || i == 14 || i == 21 || i == 22 || i == 23 || i == 24 || i == 25 || i == 26 || i == 27 || i == 28) {

					} else {
						label.setText("[STD]***");
					}
				}
				// Outside the expanded view, rows 16 to 20 swap the table's x for fixed values
				// that differ between editor and compact view, e.g. row 20 goes to 986 or 946
				// instead of 985; they keep the 110 offset.
				if (i > 15 && !detailed) {
					if (i == 16) {
						if (detailed) {

						} else {
							if (editable) {
								label.setPosition(350, this.getHeight() - label.getHeight() - 110);
							} else {
								label.setPosition(350, this.getHeight() - label.getHeight() - 110);
							}
						}
					} else if (i == 17) {
						if (detailed) {

						} else {
							if (editable) {
								label.setPosition(476, this.getHeight() - label.getHeight() - 110);
							} else {
								label.setPosition(466, this.getHeight() - label.getHeight() - 110);
							}
						}
					} else if (i == 18) {
						if (detailed) {

						} else {
							if (editable) {
								label.setPosition(600, this.getHeight() - label.getHeight() - 110);
							} else {
								label.setPosition(590, this.getHeight() - label.getHeight() - 110);
							}
						}
					} else if (i == 19) {
						if (detailed) {

						} else {
							if (editable) {
								label.setPosition(726, this.getHeight() - label.getHeight() - 110);
							} else {
								label.setPosition(706, this.getHeight() - label.getHeight() - 110);
							}
						}
					} else if (i == 20) {
						if (detailed) {

						} else {
							if (editable) {
								label.setPosition(986, this.getHeight() - label.getHeight() - 110);
							} else {
								label.setPosition(946, this.getHeight() - label.getHeight() - 110);
							}
						}
					} else {
						label.setPosition(Integer.valueOf(seg[i][1]), this.getHeight() - label.getHeight() - Integer.valueOf(seg[i][2]));
					}
				} else {
					label.setPosition(Integer.valueOf(seg[i][1]), this.getHeight() - label.getHeight() - Integer.valueOf(seg[i][2]));
				}
				addActor(label);
				// The name row gets an icon that requests this role's text by its code; the
				// response passes through RoleBaseHandler into a new RoleBioListener, which opens
				// the dialog.
				if (i == 0) {
					Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "details"));
					image.setOrigin(0, 0);
					image.setPosition(330, this.getHeight() - image.getHeight() - 30);
					image.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
							Map<String, String> content = new HashMap<>();
							content.put("roleCode", role.code);
							// The code travels as the single form parameter built from the map.
							Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.GET)
									.url("http://manage.example/client/role/bio")
									.content(HttpParametersUtils.convertHttpParameters(content)).build();
							ResponseCallback callback = new RoleBioListener(RoleDetailPanel.this);
							Gdx.net.sendHttpRequest(httpRequest, new RoleBaseHandler(callback));
						}
					});
					addActor(image);
				} else if (i == 4) {
					Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "details"));
					image.setOrigin(0, 0);
					image.setPosition(930, this.getHeight() - image.getHeight() - 30);
					image.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							// Skill ids are space-separated; blank pieces from repeated spaces are
							// skipped, and each remaining id shows its own toast built from two
							// fields of its config entry.
							for (String skillId : role.getSkillId().split(" ")) {
								if (!"".contentEquals(skillId.trim())) {
									Profile profile = roleRepository.findByKey(skillId);
									GameUtils.showToast("" + profile.portrait + ":" + profile.motto);
								}
							}
						}
					});
					addActor(image);
				} else if (i == 21) {
					if (editable) {

					} else {
						// The arrows are single reused actors, so their listeners are cleared
						// before one is added; without this, each rebuild would stack another
						// toggle. Flipping detailed and rebuilding swaps both the layout and the
						// arrow.
						if (detailed) {
							downArrow.remove();
							upArrow.setPosition(Integer.valueOf(seg[i][1]), this.getHeight() - label.getHeight() - Integer.valueOf(seg[i][2]));
							upArrow.clearListeners();
							upArrow.addListener(new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x, float y) {
									detailed = false;
									rebuild();
								}
							});
							addActor(upArrow);
						} else {
							upArrow.remove();
							downArrow.setPosition(Integer.valueOf(seg[i][1]), this.getHeight() - label.getHeight() - Integer.valueOf(seg[i][2]));
							downArrow.clearListeners();
							downArrow.addListener(new ClickListener() {

								@Override
								public void clicked(InputEvent event, float x, float y) {
									detailed = true;
									rebuild();
								}
							});
							addActor(downArrow);
						}
					}
				} else if(i==22){
					// Rows 22, 23 and 25 get an icon only when the related code is non-empty; a
					// click sends that relative's code, not this role's, through the same text
					// request.
					if (role.getRemark() == null || "".contentEquals(role.getRemark())) {
					} else {
						Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "details"));
						image.setOrigin(0, 0);
						image.setPosition(319, this.getHeight() - image.getHeight() - 150);
						image.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
								Map<String, String> content = new HashMap<>();
								content.put("roleCode", role.getRemark());
								Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.GET)
										.url("http://manage.example/client/role/bio")
										.content(HttpParametersUtils.convertHttpParameters(content)).build();
								ResponseCallback callback = new RoleBioListener(RoleDetailPanel.this);
								Gdx.net.sendHttpRequest(httpRequest, new RoleBaseHandler(callback));
							}
						});
						addActor(image);
					}
				}
				else if(i==23){
					if (role.getNote()== null || "".contentEquals(role.getNote())) {
					}
					else {
						Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "details"));
						image.setOrigin(0, 0);
						image.setPosition(504, this.getHeight() - image.getHeight() - 150);
						image.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
								Map<String, String> content = new HashMap<>();
								content.put("roleCode", role.getNote());
								Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.GET)
										.url("http://manage.example/client/role/bio")
										.content(HttpParametersUtils.convertHttpParameters(content)).build();
								ResponseCallback callback = new RoleBioListener(RoleDetailPanel.this);
								Gdx.net.sendHttpRequest(httpRequest, new RoleBaseHandler(callback));
							}
						});
						addActor(image);
					}
				}
				else if(i==25){
					if (role.getMotto()== null || "".contentEquals(role.getMotto())) {
					}
					else {
						Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "details"));
						image.setOrigin(0, 0);
						image.setPosition(720, this.getHeight() - image.getHeight() - 150);
						image.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
								Map<String, String> content = new HashMap<>();
								content.put("roleCode", role.getMotto());
								Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.GET)
										.url("http://manage.example/client/role/bio")
										.content(HttpParametersUtils.convertHttpParameters(content)).build();
								ResponseCallback callback = new RoleBioListener(RoleDetailPanel.this);
								Gdx.net.sendHttpRequest(httpRequest, new RoleBaseHandler(callback));
							}
						});
						addActor(image);
					}
				}
				else if (i == 27) {
					// Row 27 shows at most 20 characters, so a name longer than 19 gets a more
					// icon whose dialog shows the full text; a 25-character faction name shows its
					// first 20 on the card.
					if (this.role.getFactionName().length() > 19) {
						Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "more"));
						image.setOrigin(0, 0);
						image.setPosition(658, this.getHeight() - image.getHeight() - 200);
						image.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								final Dialog dialog = new Dialog("亲近的人", skin);
								ClickListener clickListener = new ClickListener() {
									@Override
									public void clicked(InputEvent event, float x, float y) {
										// hide starts closing the dialog, and the timer removes it
										// from its parent one second later.
										dialog.hide();
										Timer.schedule(new Timer.Task() {
											@Override
											public void run() {
												dialog.remove();
											}
										}, 1);
									}
								};
								GameUtils.showConfirmDialog(dialog,
										"[#6ACEF2]" + role.getFactionName() + "[]", clickListener, null);
							}
						});
						addActor(image);
					}
				} else if (i == 28) {
					if (this.role.getBirthplaceId().length() > 19) {
						Image image = new Image((Texture) GameAssets.getInstance().getAsset("role_detail", "more"));
						image.setOrigin(0, 0);
						image.setPosition(1210, this.getHeight() - image.getHeight() - 200);
						image.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								final Dialog dialog = new Dialog("亲近的人", skin);
								ClickListener clickListener = new ClickListener() {
									@Override
									public void clicked(InputEvent event, float x, float y) {
										dialog.hide();
										Timer.schedule(new Timer.Task() {
											@Override
											public void run() {
												dialog.remove();
											}
										}, 1);
									}
								};
								GameUtils.showConfirmDialog(dialog,
										"[#6ACEF2]" + role.getBirthplaceId() + "[]", clickListener, null);
							}
						});
						addActor(image);
					}
				}
			}

			// The selection frame is drawn only for a selected card in compact, non-editor view,
			// placed 10 pixels below the card's bottom edge.
			if (!editable) {
				if (selected) {
					if (detailed) {

					} else {
						selectedFrame.setPosition(0, -10);
						addActor(selectedFrame);
					}
				} else {
					selectedFrame.remove();
				}
			}
		}
	}

	public final void setSelected(boolean flag) {
		// Selection changes both the frame and the row 32 text, so the card is rebuilt at once.
		selected = flag;
		rebuild();
	}
}
