/*
 * Holds one process-wide mutable flag, false until code sets it.
 */
package com.belnevio.inputmethod.bihua;

public class Settings {
	public static boolean isMove = false;
}
