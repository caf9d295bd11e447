/*
 * Declares a String lookup by title and a Profile lookup by key.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.Profile;

public interface ConfigDao {
	String lookup(String title);
	Profile findByKey(String key);
}
