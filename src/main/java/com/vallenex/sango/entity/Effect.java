/*
 * Describes one effect to show: its name, its animation type and the cities it touches. The
 * city-taking and name-only constructors each start a new SafeArrayList, while the list
 * constructor keeps the caller's list.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.entity.type.AnimateType;
import com.vallenex.sango.util.SafeArrayList;

import java.util.List;

/**
 * 效果动态
 * 
 */
public final class Effect {
  /**
   * 涉及的城池
   */
  public List<City> cities;
  /**
   * 效果名称
   */
  public String name;
  /**
   * 动画形式
   */
  public AnimateType animation;

  /**
   * Stores the given list reference itself, so later changes by the caller show up here.
   */
  public Effect(List<City> cities, String name, AnimateType animation) {
    this.cities = cities;
    this.name = name;
    this.animation = animation;
  }

  public Effect(City city, String name, AnimateType animation) {
    this.cities = new SafeArrayList<City>();
    this.cities.add(city);
    this.name = name;
    this.animation = animation;
  }

  public Effect(String name, AnimateType animation) {
    this.cities = new SafeArrayList<City>();
    this.name = name;
    this.animation = animation;
  }
}
