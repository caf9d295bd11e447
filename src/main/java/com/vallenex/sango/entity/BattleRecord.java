/*
 * Plain holder that ties an attacking city, a defending city, a message type and its text
 * together. The constructor sets all four public fields, and they stay mutable afterwards.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.entity.type.MessageType;

/**
 * One planned war of a computer turn: who attacks which city, how it ends and the text shown.
 */
public final class BattleRecord {

	public City attacker;

	public City defender;

	public MessageType type;

	public String text;

	public BattleRecord(City attacker, City defender, MessageType type, String text) {
		this.attacker = attacker;
		this.defender = defender;
		this.type = type;
		this.text = text;
	}
}
