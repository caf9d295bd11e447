/*
 * Declares a single translate call that maps a source String to another String.
 */
package com.vallenex.sango.dao;

public interface LocaleDao {
	String translate(String src);
}
