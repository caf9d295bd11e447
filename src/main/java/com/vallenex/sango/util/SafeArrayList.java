/*
 * Every write copies the backing array, and iterators walk a snapshot that never throws concurrent
 * modification errors.
 */
package com.vallenex.sango.util;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 线程安全的列表，遍历时可被其他线程修改
 */
public class SafeArrayList<E> extends CopyOnWriteArrayList<E> {
    public SafeArrayList() {
        super();
    }

    public SafeArrayList(Collection<? extends E> collection) {
        super(collection);
    }
}
