/*
 * Eagerly built singleton: a() returns the one instance, whose field b holds a new
 * org.slf4j.helpers.a_2, and b() returns that class's name.
 */
package org.slf4j.a;

public final class a_2
{
	public static String a;
	private static final a_2 c = new a_2();
	private static final String d = org.slf4j.helpers.a_2.class.getName();
	public final org.slf4j.a_2 b;

	public static final a_2 a()
	{
		return c;
	}

	private a_2()
	{
		b = new org.slf4j.helpers.a_2();
	}

	public static String b()
	{
		return d;
	}

	static 
	{
		a = "1.6.99";
	}
}
