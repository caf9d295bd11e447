/*
 * Mutable holder for one battle's result: its message, finished and victory flags, the fief fought
 * over, role cards, return type and text.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.computer.battle.BattleMessage;
import com.vallenex.sango.entity.type.BackToBattleType;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.List;

public final class BattleState {

	public BattleMessage message;

	public boolean finished;

	public boolean victory;

	public City battleFief;

	public List<RoleCard> messages;

	public BackToBattleType backType;

	public String text;
}
