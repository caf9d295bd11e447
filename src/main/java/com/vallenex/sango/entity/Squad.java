/*
 * Roles under one leader travelling between two fiefs. Members and events are synchronizedList
 * wrappers, so iterating them needs a synchronized block on the list.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.util.SafeArrayList;

import java.util.Collections;
import java.util.List;

public final class Squad {

	public Role leader;

	public City homeFief;

	public City targetFief;

	public boolean moving = false;

	public List<Role> members = Collections.synchronizedList(new SafeArrayList<Role>());

	public int rounds = 0;

	public int moves = 0;

	public List<CaptiveInst> events = Collections.synchronizedList(new SafeArrayList<CaptiveInst>());
}
