/*
 * Plain holder of one row's columns as public fields: identity fields, combat numbers such as
 * attack, shield, hits, range and steps, and skill fields. It has no behaviour of its own.
 */
package com.vallenex.sango.entity;

/**
 * A soldier type of a scenario: a soldier_info row.
 */
public final class ChapterInfo {

	public int index;

	public String code;

	public int scenario;

	public String name;

	public int attack;

	public int shield;

	public int hits;

	public int range;

	public int steps;

	public int damage;

	public String type;

	public int scale;

	public int angerAttack;

	public int angerScale;

	public int avoid;

	public String skill;

	public int passive;

	public int skillScale;

	public String skillDesc;
}
