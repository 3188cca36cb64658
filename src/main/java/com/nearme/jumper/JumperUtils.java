/*
 * Declares an empty utility class with no members.
 */
package com.nearme.jumper;

public class JumperUtils {
}
