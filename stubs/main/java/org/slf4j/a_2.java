/*
 * Stand-in for an obfuscated logger-factory type of a logging library's Android binding, which no
 * served package holds under this name. org.slf4j.a.a_2 holds one as its field.
 */
package org.slf4j;

public interface a_2 {
}
