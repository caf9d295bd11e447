/*
 * Stand-in for an obfuscated factory class of a logging library's Android binding, which no served
 * package holds under this name. org.slf4j.a.a_2 creates one and names its class.
 */
package org.slf4j.helpers;

public class a_2 implements org.slf4j.a_2 {
}
