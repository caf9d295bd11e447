/*
 * Holds a name, a level range and a count, with each number starting at -1.
 */
package com.vallenex.sango.entity;

public final class RoleSeed {

	public String nameText;

	public String nameKey;

	public int minLevel = -1;

	public int maxLevel = -1;

	public int count = -1;
}
