/*
 * Weapon record with a list of WeaponPropInst entries. Most fields have setters but no getters, so
 * only code, name, category and props can be read back. Boxed numbers stay null until set.
 */
package com.vallenex.sango.server.domain;

import java.util.List;

public class WeaponInst {
	private Long id;
	private String code;
	private Long gameId;
	private String name;
	private String category;
	/**
	 * Both prices are Integer, so an unset price is null rather than zero.
	 */
	private Integer player_price;
	private Integer computer_price;
	private Integer damage;
	private Integer shield;
	private Integer weight;
	/**
	 * limit_name and limit_value are stored as plain strings, with no check that they pair up.
	 */
	private String limit_name;
	private String limit_value;
	private String description;
	private List<WeaponPropInst> props;

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGameId(Long gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setPlayer_price(Integer player_price) {
		this.player_price = player_price;
	}

	public void setComputer_price(Integer computer_price) {
		this.computer_price = computer_price;
	}

	public void setDamage(Integer damage) {
		this.damage = damage;
	}

	public void setShield(Integer shield) {
		this.shield = shield;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public void setLimit_name(String limit_name) {
		this.limit_name = limit_name;
	}

	public void setLimit_value(String limit_value) {
		this.limit_value = limit_value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<WeaponPropInst> getProps() {
		return props;
	}

	/**
	 * The list is kept as given and getProps returns that same instance, so changes made through
	 * either reference are shared.
	 */
	public void setProps(List<WeaponPropInst> props) {
		this.props = props;
	}
}
