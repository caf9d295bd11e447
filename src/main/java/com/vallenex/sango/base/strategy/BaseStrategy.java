/*
 * Base for a game strategy that a subclass runs through execute once canExecute allows. It carries
 * display texts, an order cost, progress counters and a StrategyContext created with it.
 */
package com.vallenex.sango.base.strategy;

import com.badlogic.gdx.utils.Queue;
import com.vallenex.sango.entity.type.StrategyPhase;

public abstract class BaseStrategy {
    public enum Steps {
        NONE_SELECTED,
        SOURCE_SELECTED,
        TARGET_SELECTED,
    }
    public StrategyContext context;
    public StrategyPhase phase;
    /**
     * Tracks how far source and target selection has gone, starting with nothing selected.
     */
    protected Steps step = Steps.NONE_SELECTED;
    public int turnsElapsed = 0;
    public int repeats = 0;
    public String title = "";
    public String description = "";
    public String hint = "";
    public boolean enabled = true;
    public boolean finished = false;
    public int orderCost = 1;
    public Queue<StrategyPhase> phases;

    public BaseStrategy() {
        phases = new Queue<StrategyPhase>();
        context = new StrategyContext();
    }

    public abstract void execute();
    public abstract boolean canExecute();

    /**
     * Wraps orderCost in color markup, which is drawn in that color only when the font has markup
     * enabled.
     */
    protected final String describeCost() {
        return "将消耗[#DA7900]" + orderCost + "[]枚命令书！";
    }
}
