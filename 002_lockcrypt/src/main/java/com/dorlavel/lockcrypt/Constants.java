package com.dorlavel.lockcrypt;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Constant values used throughout program
 */
public class Constants {
	/** Current version of LockCrypt */
	public static final double LC_VER = 2.31;
	/** Minimum size of a button (for most) */
	public static final Dimension MINSIZE = new Dimension(30, 10);
	/** Preffered size of a button (for most) */
	public static final Dimension PREFSIZE = new Dimension(70, 22);
	/** Maximum size of a button (for most) */
	public static final Dimension MAXSIZE = new Dimension(90, 25);
	/** The border used by almost all new windows */
	public static final Border EMPTYBORDER = BorderFactory.createEmptyBorder(7, 7, 7, 7);
	/** Global insets, used to align items */
	public static final Insets GLOBALINSETS = new Insets(3, 3, 3, 3);
	/**
	 * The debug level of this release
	 */
	public static final boolean DEBUG = false;
	
	/**
	 * HashMap of languages currently implemented.  The key is the ISO Locale.<br />
	 * Please add your language here.
	 */
	public static final HashMap <String, String> LANGUAGES = new HashMap <String, String> () {{
		put("ar_MA", "تأكيد الحذف");
		put("bg_BG", "български език");
		put("cs_CZ", "Česky");
		put("de_DE", "Deutsch");
		put("da_DK", "Dansk");
		put("en_GB", "English");
		put("es_ES", "Español");
		put("fr_FR", "Français");
		put("hu_HU", "Magyar");
		put("it_IT", "Italiano");
		put("iw_IL", "עברית");
		put("ka_GE", "ქართული");
		put("pl_PL", "Polski");
		put("pt_PT", "Português");
		put("ru_RU", "Русский");
		put("sl_SI", "Slovensko");
		put("zh_TW", "繁體中文");
		put("zh_CN", "简体中文");
		put("en_GB_IK", "tlhIngan Hol");
	}};
	/**
	 * List of icon names as implemented in the GUI
	 */
	public static final String[] iconNames = {
		"address", "car", "creditcard", "email", "flag_blue", "flag_green", "flag_red", "flag_yellow", "keys", "network", "padlock", "phone", "pirate", "user_group", "user_office", "home", "medicine", "medicine2", "music", "paint", "default"
	};
}
