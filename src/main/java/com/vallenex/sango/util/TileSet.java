/*
 * Keeps at most one MapRole per (x, y) cell. Adding to an occupied cell succeeds only with a
 * strictly higher priority, which first evicts the occupant.
 */
package com.vallenex.sango.util;

import com.vallenex.sango.entity.MapRole;

import java.util.HashSet;
import java.util.Iterator;

public class TileSet<E> extends HashSet<E> {
    private static final long serialVersionUID = 5012915115213221439L;

    @Override
    public boolean add(E e) {
        // Elements must be MapRole, or this cast throws ClassCastException. The scan is linear in
        // the set size.
        MapRole r1 = (MapRole) e;
        boolean flag = false;
        MapRole existing = null;
        Iterator<E> iterator = this.iterator();
        while (iterator.hasNext()) {
            MapRole r2 = (MapRole) iterator.next();
            if (r2.x == r1.x && r2.y == r1.y) {
                // 同一格子只保留优先级更高的一项
                if (r1.priority <= r2.priority) {
                    return false;
                }

                flag = true;
                existing = r2;
                break;
            }
        }
        if (flag) {
            this.remove(existing);
        }

        return super.add(e);
    }
}
