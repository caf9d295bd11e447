/*
 * A full-screen numeric keypad for choosing an amount. The digit, Clear, Back, Max and Min keys
 * edit inputText, and every edit goes through refresh. refresh parses the text, clamps it to
 * maxValue / ratio and optionally to maxAmount, writes the clamped count back, and shows count
 * times multiplier in the top label. Callers set the limits with setup, may change the question
 * with setPrompt, and read the result with getAmount. The confirm, abort and back buttons only
 * post actor events 78, 79 and 80 with the pressed button; acting on the amount is left to
 * whatever handles those events.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.shape.RangeShape;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

public final class NumberInputSprite extends Group {

    private Table layoutTable;
    public RangeShape background;
    /**
     * Upper bound on the final amount, count times multiplier; a value of 0 or less turns this cap
     * off. setup does not touch it, so callers assign it directly.
     */
    public int maxAmount;
    private StatusBar inputLabel;
    private StatusBar promptLabel;
    /**
     * Units per entered count: getAmount and the top label show count times this value, e.g. count
     * 12 with multiplier 100 gives 1200.
     */
    private int multiplier;
    /**
     * Together with ratio this gives the largest count, maxValue / ratio computed in float; e.g.
     * 1000 and 2.5 allow at most 400.
     */
    private int maxValue;
    private float ratio;
    /**
     * Raw keypad text. After each refresh or setup it holds the decimal form of an int, which
     * getAmount relies on when it parses with Integer.valueOf.
     */
    private String inputText;

    /**
     * The defaults of 1 for maxValue, ratio and multiplier cap the count at 1 until setup is
     * called.
     */
    public NumberInputSprite(Skin skin) {
        this.multiplier = 1;
        this.maxValue = 1;
        this.ratio = 1.0f;
        this.maxAmount = 0;
        this.inputText = "";
        this.setSize(1280, 768);
        // One texture backs every keypad key. Each key is a TextureGroup holding a fill-parent
        // table with its caption.
        Texture texture = (Texture) GameAssets.getInstance().getAsset("main", "empty_button");
        this.layoutTable = new Table(skin);
        this.layoutTable.setFillParent(true);
        this.layoutTable.setTransform(false);
        this.background = new RangeShape(getWidth(), getHeight(), ShapeRenderer.ShapeType.Filled, new Color(0.31764707f, 0.31764707f, 0.19215687f, 1.0f));
        this.addActor(this.background);
        this.addActor(this.layoutTable);
        this.inputLabel = new StatusBar(skin);
        // The top row shows the current amount. It starts with a "please enter" message until
        // setup or the first refresh overwrites it.
        this.inputLabel.setMessage("请输入！");
        this.layoutTable.add(this.inputLabel);
        this.layoutTable.row();
        Table table2 = new Table(skin);
        // The keypad has four columns: 1 2 3 Clear, then 4 5 6 Back, then 7 8 9, then 0 Max Min. 9
        // and Min each span two columns to fill their rows.
        this.layoutTable.add(table2).expand();
        this.layoutTable.row();
        TextureGroup empty_button = new TextureGroup(texture);
        // Digit keys append their digit and refresh. Because refresh rewrites the text, a leading
        // zero drops out: 0 then 1 gives 01, which refreshes to 1.
        empty_button.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "1";
                NumberInputSprite.this.refresh();
            }
        });
        Table table_todo = new Table(skin);
        table_todo.setFillParent(true);
        // [BLACK] is a color-markup tag for the caption text; the same pattern repeats for every
        // key below.
        table_todo.add("[BLACK]1");
        empty_button.addActor(table_todo);
        table2.add(empty_button).pad(10.0f);
        TextureGroup empty_button4 = new TextureGroup(texture);
        empty_button4.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "2";
                NumberInputSprite.this.refresh();
            }
        });
        Table table3_todo = new Table(skin);
        table3_todo.setFillParent(true);
        table3_todo.add("[BLACK]2");
        empty_button4.addActor(table3_todo);
        table2.add(empty_button4).pad(10.0f);
        TextureGroup empty_button2 = new TextureGroup(texture);
        empty_button2.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "3";
                NumberInputSprite.this.refresh();
            }
        });
        Table table_todo2 = new Table(skin);
        table_todo2.setFillParent(true);
        table_todo2.add("[BLACK]3");
        empty_button2.addActor(table_todo2);
        table2.add(empty_button2).pad(10.0f);
        TextureGroup empty_button3 = new TextureGroup(texture);
        // Clear empties the text; refresh then fails to parse it and falls back to 0.
        empty_button3.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText = "";
                NumberInputSprite.this.refresh();
            }
        });
        Table table_todo3 = new Table(skin);
        table_todo3.setFillParent(true);
        table_todo3.add("[BLACK]清除");
        empty_button3.addActor(table_todo3);
        table2.add(empty_button3).pad(10.0f);
        table2.row();
        TextureGroup empty_button5 = new TextureGroup(texture);
        empty_button5.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "4";
                NumberInputSprite.this.refresh();
            }
        });
        Table table4_todo = new Table(skin);
        table4_todo.setFillParent(true);
        table4_todo.add("[BLACK]4");
        empty_button5.addActor(table4_todo);
        table2.add(empty_button5).pad(10.0f);
        TextureGroup empty_button6 = new TextureGroup(texture);
        empty_button6.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "5";
                NumberInputSprite.this.refresh();
            }
        });
        Table table5_todo = new Table(skin);
        table5_todo.setFillParent(true);
        table5_todo.add("[BLACK]5");
        empty_button6.addActor(table5_todo);
        table2.add(empty_button6).pad(10.0f);
        TextureGroup empty_button7 = new TextureGroup(texture);
        empty_button7.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "6";
                NumberInputSprite.this.refresh();
            }
        });
        Table table6_todo = new Table(skin);
        table6_todo.setFillParent(true);
        table6_todo.add("[BLACK]6");
        empty_button7.addActor(table6_todo);
        table2.add(empty_button7).pad(10.0f);
        TextureGroup empty_button8 = new TextureGroup(texture);
        // Back removes the last character only when two or more remain, so a single digit such as
        // 5 stays 5; Clear is the only key that returns to 0.
        empty_button8.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                if (NumberInputSprite.this.inputText.length() > 1) {
                    NumberInputSprite.this.inputText = NumberInputSprite.this.inputText.substring(0, NumberInputSprite.this.inputText.length() - 1);
                }
                NumberInputSprite.this.refresh();
            }
        });
        Table table7_todo = new Table(skin);
        table7_todo.setFillParent(true);
        table7_todo.add("[BLACK]后退");
        empty_button8.addActor(table7_todo);
        table2.add(empty_button8).pad(10.0f);
        table2.row();
        TextureGroup empty_button9 = new TextureGroup(texture);
        empty_button9.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "7";
                NumberInputSprite.this.refresh();
            }
        });
        Table table8_todo = new Table(skin);
        table8_todo.setFillParent(true);
        table8_todo.add("[BLACK]7");
        empty_button9.addActor(table8_todo);
        table2.add(empty_button9).pad(10.0f);
        TextureGroup empty_button10 = new TextureGroup(texture);
        empty_button10.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "8";
                NumberInputSprite.this.refresh();
            }
        });
        Table table9_todo = new Table(skin);
        table9_todo.setFillParent(true);
        table9_todo.add("[BLACK]8");
        empty_button10.addActor(table9_todo);
        table2.add(empty_button10).pad(10.0f);
        TextureGroup empty_button11 = new TextureGroup(texture);
        empty_button11.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "9";
                NumberInputSprite.this.refresh();
            }
        });
        Table table10_todo = new Table(skin);
        table10_todo.setFillParent(true);
        table10_todo.add("[BLACK]9");
        empty_button11.addActor(table10_todo);
        table2.add(empty_button11).colspan(2).align(Align.left).pad(10.0f);
        table2.row();
        TextureGroup empty_button12 = new TextureGroup(texture);
        empty_button12.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText += "0";
                NumberInputSprite.this.refresh();
            }
        });
        Table table11_todo = new Table(skin);
        table11_todo.setFillParent(true);
        table11_todo.add("[BLACK]0");
        empty_button12.addActor(table11_todo);
        table2.add(empty_button12).pad(10.0f);
        TextureGroup empty_button13 = new TextureGroup(texture);
        // Max writes the float quotient as text, e.g. 1000 / 2.5 gives 400.0, which is why refresh
        // parses with Float rather than Integer.
        empty_button13.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText = String.valueOf(NumberInputSprite.this.maxValue / NumberInputSprite.this.ratio);
                NumberInputSprite.this.refresh();
            }
        });
        Table table12_todo = new Table(skin);
        table12_todo.setFillParent(true);
        table12_todo.add("[BLACK]最大");
        empty_button13.addActor(table12_todo);
        table2.add(empty_button13).pad(10.0f);
        TextureGroup empty_button14 = new TextureGroup(texture);
        // Min asks for 1; refresh lowers it to 0 when maxValue / ratio is below 1.
        empty_button14.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                NumberInputSprite.this.inputText = "1";
                NumberInputSprite.this.refresh();
            }
        });
        Table table13_todo = new Table(skin);
        table13_todo.setFillParent(true);
        table13_todo.add("[BLACK]最小");
        empty_button14.addActor(table13_todo);
        table2.add(empty_button14).colspan(2).align(Align.left).pad(10.0f);
        this.promptLabel = new StatusBar(skin);
        // The default question asks how much gold to carry; setPrompt replaces it.
        this.promptLabel.setMessage("携带多少金？");
        this.layoutTable.add(this.promptLabel).align(Align.topLeft);
        this.layoutTable.row();
        Table table14 = new Table(skin);
        TextureGroup empty_button15 = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "confirm"));
        // Confirm, abort and back each post their own event code with the pressed button; none of
        // them reads or resets the entered amount.
        empty_button15.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                GameContext.getInstance().mainGame.postActorEvent(78, empty_button15);
            }
        });
        table14.add(empty_button15).padLeft(10.0f).padRight(10.0f);
        TextureGroup empty_button16 = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "abort"));
        empty_button16.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                GameContext.getInstance().mainGame.postActorEvent(79, empty_button16);
            }
        });
        table14.add(empty_button16).padLeft(10.0f).padRight(10.0f);
        TextureGroup empty_button17 = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        empty_button17.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent arg0, float arg1, float arg2) {
                GameContext.getInstance().mainGame.postActorEvent(80, empty_button17);
            }
        });
        table14.add(empty_button17).padLeft(10.0f).padRight(10.0f);
        this.layoutTable.add(table14).align(Align.right);
    }

    /**
     * Normalizes inputText and updates the top label; every keypad handler calls it after changing
     * the text.
     */
    private synchronized void refresh() {
        int n;
        try {
            // Float parsing accepts the Max key's decimal text. Values beyond int range saturate
            // to Integer.MAX_VALUE and are clamped below. Empty or non-numeric text becomes 0.
            n = Float.valueOf(this.inputText).intValue();
        } catch (NumberFormatException ex) {
            n = 0;
        }
        // The count cap from setup is truncated toward zero, e.g. with maxValue 1000 and ratio
        // 2.5, typing 999 becomes 400.
        if (n > this.maxValue / this.ratio) {
            n = (int) (this.maxValue / this.ratio);
        }
        // The optional amount cap uses integer division, so the result can fall below maxAmount:
        // maxAmount 350, multiplier 100 and count 400 give 40000 > 350, so the count becomes 3 and
        // the amount 300.
        if (this.maxAmount > 0 && this.multiplier * n > this.maxAmount) {
            n = this.maxAmount / this.multiplier;
        }
        // Writing the int back keeps inputText parseable by getAmount's Integer.valueOf.
        this.inputText = String.valueOf(n);
        this.inputLabel.setMessage(String.valueOf(this.getAmount()));
    }

    /**
     * Parses with Integer.valueOf, so it depends on inputText having been normalized by refresh or
     * setup; the result is count times multiplier.
     */
    public final int getAmount() {
        return Integer.valueOf(this.inputText).intValue() * this.multiplier;
    }

    /**
     * Sets the count cap to n / n2 and the unit multiplier, and resets the entry to 0. maxAmount
     * is left unchanged.
     */
    public final void setup(int n, float n2, int multiplier) {
        this.maxValue = n;
        this.ratio = n2;
        this.multiplier = multiplier;
        this.inputText = "0";
        this.inputLabel.setMessage(this.inputText);
    }

    /**
     * Replaces the question shown above the confirm row.
     */
    public final void setPrompt(String message) {
        this.promptLabel.setMessage(message);
    }
}
