/*
 * Raw Comparator that casts both arguments to Role, so other element types throw
 * ClassCastException.
 */
package com.vallenex.sango.sort;

import com.vallenex.sango.entity.Role;

import java.util.Comparator;

public final class RoleOrderComparator implements Comparator {
    // 类型为1的角色排在最前，其余按 damage 降序
    @Override
    public final int compare(Object o1, Object o2) {
        Role role1 = (Role) o1;
        Role role2 = (Role) o2;

        if (role1.roleType == 1 && role2.roleType != 1) {
            return -1;
        } else if (role1.roleType != 1 && role2.roleType == 1) {
            return 1;
        } else if (role1.roleType == 1 && role2.roleType == 1) {
            // Two type-1 roles tie, so a stable sort keeps their input order.
            return 0;
        } else {
            // Arguments are swapped for descending order: damage 5 against 9 gives a positive
            // result, so 9 sorts first.
            return new Integer(role2.damage).compareTo(role1.damage);
        }
    }
}
