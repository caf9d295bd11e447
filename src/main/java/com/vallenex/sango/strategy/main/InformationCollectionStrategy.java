/*
 * Sends one of the player's own officers out to gather information, with a reward drawn once and
 * then added to the source city. On its first call execute builds the confirmation title and picks
 * a probability-table row from the officer's virtue and wisdom bands. It then draws one of the
 * row's eight entries and fixes the reward kind in infoType and its size in repeats. canExecute
 * adds that amount to the source city's gold, grain or treasure and sets finished. The phase queue
 * runs own-officer selection, confirm, then done.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class InformationCollectionStrategy extends BaseStrategy {

    /**
     * Null until execute's first call; once set it blocks any re-roll, so one instance yields one
     * outcome.
     */
    private InfoType infoType;
    /**
     * Base amounts: each reward adds a further 0 to 40, so GOLD1 gives 30 to 70, GOLD2 80 to 120
     * and FOOD3 50 to 90.
     */
    private int lowGoldAmount = 30;
    private int highGoldAmount = 80;
    private int foodAmount = 50;
    /**
     * Keyed as "virtue band,wisdom band" with bands 0-40, 41-80 and 81 and above; each row holds
     * eight equally likely outcomes.
     */
    private Map<String, InfoType[]> probabilityTable = new HashMap<String, InfoType[]>();
    private Role targetRole = null;
    private Map<String, String> cityTable = new HashMap<String, String>();

    boolean triggered = false;
    boolean finished2 = false;

    public InformationCollectionStrategy() {
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
        // Rows follow the key order below, virtue band outer and wisdom band inner. The last entry
        // of every row is EMPTY, so at least one draw in eight finds nothing.
        InfoType[][] values = new InfoType[][]{
                {
                        InfoType.GOLD1, InfoType.GOLD1, InfoType.EMPTY, InfoType.EMPTY, InfoType.EMPTY,
                        InfoType.EMPTY, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.GOLD1, InfoType.GOLD1, InfoType.FOOD3, InfoType.FOOD3, InfoType.EMPTY,
                        InfoType.EMPTY, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.FOOD3, InfoType.GOLD2, InfoType.GOLD2, InfoType.TREASURE, InfoType.TREASURE,
                        InfoType.TREASURE, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.GOLD1, InfoType.GOLD1, InfoType.FOOD3, InfoType.GOLD2, InfoType.GOLD2,
                        InfoType.EMPTY, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.FOOD3, InfoType.FOOD3, InfoType.GOLD2, InfoType.GOLD2, InfoType.GOLD2,
                        InfoType.EMPTY, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.GOLD2, InfoType.TREASURE, InfoType.TREASURE, InfoType.GOLD2, InfoType.GOLD2,
                        InfoType.GOLD2, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.GOLD1, InfoType.GOLD1, InfoType.GOLD1, InfoType.TREASURE, InfoType.GOLD2,
                        InfoType.GOLD2, InfoType.EMPTY, InfoType.EMPTY
                },
                {
                        InfoType.GOLD2, InfoType.GOLD2, InfoType.TREASURE, InfoType.TREASURE, InfoType.GOLD2,
                        InfoType.GOLD2, InfoType.GOLD2, InfoType.EMPTY
                },
                {
                        InfoType.GOLD2, InfoType.GOLD2, InfoType.TREASURE, InfoType.TREASURE, InfoType.TREASURE,
                        InfoType.TREASURE, InfoType.TREASURE, InfoType.EMPTY
                }
        };
        probabilityTable.put("0-40,0-40", values[0]);
        probabilityTable.put("0-40,41-80", values[1]);
        probabilityTable.put("0-40,81-", values[2]);
        probabilityTable.put("41-80,0-40", values[3]);
        probabilityTable.put("41-80,41-80", values[4]);
        probabilityTable.put("41-80,81-", values[5]);
        probabilityTable.put("81-,0-40", values[6]);
        probabilityTable.put("81-,41-80", values[7]);
        probabilityTable.put("81-,81-", values[8]);
        cityTable.put("DE", "6D,70,B7,90");
        cityTable.put("83", "56,63,A1,39,A5,9C");
        cityTable.put("8A", "6B,2F,EA,EB,D5");
        cityTable.put("11C", "6B,2F,EA,EB,D5");
    }

    @Override
    public final void execute() {
        Role role = context.role;
        if (role == null) {
            title = "你选择的武将数据有误，请重新选择！";
            return;
        }
        int additionPolitics = role.getWiseBonus();
        int politics = role.getWiseTotal();
        int additionVirtue = role.getVirtueBonus();
        int virtue = role.getVirtueTotal();
        // Only the first call does the work; later calls leave title, hint and the drawn result
        // unchanged.
        if (infoType == null) {
            description = describeCost();
            // The title shows base stats with any bonus appended in red, while the rolls below use
            // the totals that include bonuses.
            StringBuffer buffer = new StringBuffer();
            buffer.append("遵命，现在马上就去么？\n");
            buffer.append("(属性[GOLD]知[][#DA7900]");
            buffer.append(role.basePolitics);
            buffer.append("[]");
            if (additionPolitics > 0) {
                buffer.append("+[RED]");
                buffer.append(additionPolitics);
                buffer.append("[]");
            }
            buffer.append(",[GOLD]德[][#DA7900]");
            buffer.append(role.virtue);
            buffer.append("[]");
            if (additionVirtue > 0) {
                buffer.append("+[RED]");
                buffer.append(additionVirtue);
                buffer.append("[]");
            }
            buffer.append(")");
            title = buffer.toString();
            // Preset so that a virtue or wisdom below zero, which matches no band, still ends as
            // EMPTY.
            infoType = InfoType.EMPTY;
            Random random = new Random();
            // Index 0 to 7 into the chosen row. For example, virtue 70 and wisdom 90 select
            // "41-80,81-": four chances in eight of GOLD2, two of TREASURE and two of EMPTY.
            int infoIndex = random.nextInt(8);
            // Bands are inclusive at their upper edge: 40 falls in the low band, 41 in the middle
            // one, and 81 and above in the top band.
            if (0 <= virtue && virtue <= 40) {
                if (0 <= politics && politics <= 40) {
                    infoType = probabilityTable.get("0-40,0-40")[infoIndex];
                } else if (40 < politics && politics < 81) {
                    infoType = probabilityTable.get("0-40,41-80")[infoIndex];
                } else if (80 < politics) {
                    infoType = probabilityTable.get("0-40,81-")[infoIndex];
                }
            } else if (40 < virtue && virtue < 81) {
                if (0 <= politics && politics <= 40) {
                    infoType = probabilityTable.get("41-80,0-40")[infoIndex];
                } else if (40 < politics && politics < 81) {
                    infoType = probabilityTable.get("41-80,41-80")[infoIndex];
                } else if (80 < politics) {
                    infoType = probabilityTable.get("41-80,81-")[infoIndex];
                }
            } else if (80 < virtue) {
                if (0 <= politics && politics <= 40) {
                    infoType = probabilityTable.get("81-,0-40")[infoIndex];
                } else if (40 < politics && politics < 81) {
                    infoType = probabilityTable.get("81-,41-80")[infoIndex];
                } else if (80 < politics) {
                    infoType = probabilityTable.get("81-,81-")[infoIndex];
                }
            }
            // Any general-recruit result is folded into EMPTY, so only gold, grain, treasure or
            // nothing can come out of this method.
            if (infoType == InfoType.GENERAL_FREE || infoType == InfoType.GENERAL_GOLD) {
                infoType = InfoType.EMPTY;
            }
            // repeats carries the drawn amount to canExecute; for EMPTY it is left untouched and
            // not used there.
            switch (infoType) {
                case GOLD1: {
                    repeats = lowGoldAmount + new Random().nextInt(41);
                    hint = "遭遇并消灭盗贼,没收 [#DA7900]" + repeats + "[]两金。";
                }
                break;
                case GOLD2: {
                    repeats = highGoldAmount + new Random().nextInt(41);
                    hint = "遭遇并消灭盗贼,没收 [#DA7900]" + repeats + "[]两金。";
                }
                break;
                case FOOD3: {
                    repeats = foodAmount + new Random().nextInt(41);
                    hint = "遭遇并消灭盗贼,没收 [#DA7900]" + repeats + "[]米。";
                }
                break;
                case TREASURE: {
                    // The treasure count is 1 to 3.
                    repeats = new Random().nextInt(3) + 1;
                    hint = "发现 [#DA7900]" + repeats + "[]件宝物,已置入仓库内。";
                }
                break;
                case EMPTY: {
                    hint = "非常可惜,并无值得一提之事!";
                }
                break;
                case GENERAL_FREE:
                    break;
                case GENERAL_GOLD:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final boolean canExecute() {
        City city = context.source;
        GameContext.getInstance().game.forceMap.get(city.getCurrentForceCode());
        // execute must have run first, because a null infoType makes this switch throw
        // NullPointerException.
        switch (infoType) {
            case GOLD1:
            case GOLD2: {
                // Both gold kinds are added the same way; they differ only in the amount execute
                // drew.
                city.setGold(city.gold + repeats);
                finished = true;
            }
            break;
            case FOOD3: {
                city.setGrain(city.grain + repeats);
                finished = true;
            }
            break;
            case TREASURE: {
                city.setTreasure(city.treasure + repeats);
                finished = true;
            }
            break;
            case EMPTY: {
                hint = "非常可惜,并无值得一提之事!";
                // finished stays false for an empty result, and the hint repeats execute's
                // message.
                finished = false;
            }
            break;
            case GENERAL_FREE:
                break;
            case GENERAL_GOLD:
                break;
            default:
                break;
        }
        // Clears the cost text once the outcome is applied; the method always reports true.
        description = "";
        return true;
    }

    public enum InfoType {
        GOLD1,
        GOLD2,
        FOOD3,
        TREASURE,
        GENERAL_GOLD,
        GENERAL_FREE,
        EMPTY;
    }
}
