/*
 * Holds constant ids for price filters (100 to 102) and app categories (200 to 208), plus a
 * display-name table whose order follows CATEGORY_IDS; getName turns a category id into its name.
 */
package com.mivavan.common.activity.anttekapps;

public class CONFIG {
	public static final int ALL = 100;
	public static final int FREE = 101;
	public static final int PAID = 102;

	/**
	 * Index i names the category at CATEGORY_IDS[i]; reordering either array means reordering the
	 * other and the indices in getName.
	 */
	public static final String[] CATEGORIES = { "Most Wanted", "Call & SMS", "App Manager", "Root Only", "Security", "Content",
			"Communication", "Tablet Only", "Plugin/Themes" };
	public static final int CATEGORY_MOST_WANTED = 206;
	public static final int CATEGORY_COMMUNCATION = 205;
	public static final int CATEGORY_CONTENT = 204;
	public static final int CATEGORY_SECURITY = 203;
	public static final int CATEGORY_ROOT = 202;
	public static final int CATEGORY_MANAGER = 201;
	public static final int CATEGORY_CALL = 200;
	public static final int CATEGORY_PLUGIN_THEME = 208;
	public static final int CATEGORY_TAB_ONLY = 207;
	public static final int[] CATEGORY_IDS = { CATEGORY_MOST_WANTED, CATEGORY_CALL, CATEGORY_MANAGER, CATEGORY_ROOT,
			CATEGORY_SECURITY, CATEGORY_CONTENT, CATEGORY_COMMUNCATION, CATEGORY_TAB_ONLY, CATEGORY_PLUGIN_THEME };
	public final static int NUM_OF_CATEGORY = 8;

	/**
	 * Returns the name at a fixed index, e.g. CATEGORY_CALL (200) gives CATEGORIES[1], "Call &
	 * SMS"; any other id, the price filters included, gives null.
	 */
	public static String getName(int id) {
		switch (id) {
		case CATEGORY_MOST_WANTED:
			return CATEGORIES[0];
		case CATEGORY_COMMUNCATION:
			return CATEGORIES[6];
		case CATEGORY_CONTENT:
			return CATEGORIES[5];
		case CATEGORY_SECURITY:
			return CATEGORIES[4];
		case CATEGORY_ROOT:
			return CATEGORIES[3];
		case CATEGORY_MANAGER:
			return CATEGORIES[2];
		case CATEGORY_CALL:
			return CATEGORIES[1];
		case CATEGORY_TAB_ONLY:
			return CATEGORIES[7];
		case CATEGORY_PLUGIN_THEME:
			return CATEGORIES[8];
		default:
			return null;
		}
	}

}
