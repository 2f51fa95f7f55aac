/*
 * Writes the message and a line break to standard output.
 */
package com.selneto.util;

public class Debug {

	public static void print(String message) {
		System.out.println(message);
	}

}
