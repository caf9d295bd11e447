/*
 * Moves the selected officers from the source city to another city. canExecute() rejects the move
 * when either city is missing or the destination would exceed its recruit limit. Otherwise it
 * moves every officer and hands the source city to force "ZZ" once it is left with no officers.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.Collections;
import java.util.List;

/**
 * 府内：武将移动
 */
public final class RoleTransferStrategy extends BaseStrategy {

    public RoleTransferStrategy() {
        super();
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CITY_SELECTION_SELF_ANOTHER);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        title = "确定要执行武将移动么？";
        description = describeCost();
    }

    @Override
    public final boolean canExecute() {
        List<Role> members = context.roles;
        City targetCity = context.destination;
        City city = context.source;
        if (targetCity == null || city == null) {
            hint = "你选择的源或者目标城池有误,\n请重新选择。";
            return true;
        } else if (Collections.unmodifiableList(targetCity.roles).size() + members.size() > GameUtils.getRecruitLimit(targetCity)) {
            hint = "目的城" + targetCity.name + "无法容纳这么多\n武将！";
            return true;
        }
        for (Role origin : members) {
            GameUtils.moveRoleToCity(origin, targetCity);
        }
        // 源城已无武将时归入势力 "ZZ"
        if (Collections.unmodifiableList(city.roles).size() == 0) {
            GameUtils.moveCityToForce(city, GameContext.getInstance().game.getForce("ZZ"));
        }
        hint = "武将移动完毕！";
        // Every path returns true without setting finished; the outcome is carried in hint only.
        return true;
    }
}
