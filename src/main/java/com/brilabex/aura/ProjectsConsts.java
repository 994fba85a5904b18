/*
 * Every getter ignores its id, so callers must handle a null string as well as false and 0.
 */
package com.brilabex.aura;

/**
 * Per-build constants looked up by number (6, 10, 12, 20). This build sets none, so each getter
 * answers its type's empty value.
 */
public class ProjectsConsts {

	private ProjectsConsts() {}

	public static String getString(int id) {
		return null;
	}

	public static boolean getBoolean(int id) {
		return false;
	}

	public static int getInt(int id) {
		return 0;
	}
}
