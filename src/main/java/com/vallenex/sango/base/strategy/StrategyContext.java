/*
 * Holds the inputs a strategy works with: the acting role and targets, source and destination
 * cities and kingdoms, and figures such as strength, morale and supply.
 */
package com.vallenex.sango.base.strategy;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;

import java.util.List;

public final class StrategyContext {
    public Game game;
    public Weapon site;
    public Role target;
    public String label;
    public Role role;
    public List<Role> roles;
    public List<Role> targets;
    public City source;
    public City destination;
    public Kingdom origin;
    public Kingdom destinationSite;
    public int turn;
    public int strength;
    public int morale;
    public int supply;
    public int stage;
    public int multiplier;
    public int errorCode;

    /**
     * Stage and multiplier start at 1, the other numbers at 0, and every reference starts as null.
     */
    public StrategyContext() {
        stage = 1;
        multiplier = 1;
    }
}
