/*
 * Compares roles by charm, lowest first; runTurn sorts computer officers with it, so the one at
 * index 0 is considered for coaxing.
 */
package com.vallenex.sango.computer.battle;

import com.vallenex.sango.entity.Role;

import java.util.Comparator;

final class RoleRankSortComparator implements Comparator{
    final ComputorAi computorAi;

    RoleRankSortComparator(ComputorAi computorAi) {
        this.computorAi = computorAi;
    }
    @Override
    public final int compare(Object object, Object object1) {
        Role reRole = (Role) object;
        Role reRole1 = (Role) object1;
        return Integer.valueOf(reRole.charm).compareTo(reRole1.charm);
    }
}
