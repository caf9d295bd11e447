/*
 * Four plain constants naming kinds of role data, with no behaviour.
 */
package com.vallenex.sango.entity.type;

public enum RoleDataType {
    DAMAGE, WISE, VIRTUE, CITY
}
