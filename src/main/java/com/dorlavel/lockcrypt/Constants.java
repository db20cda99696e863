package com.dorlavel.lockcrypt;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Constants class to reuse instances of Dimensions, empty Borders, Insets,
 * Maps and the icon names.
 * 
 */
public final class Constants {
	/** Current version of LockCrypt */
	public static final double LC_VER = 2.31;
	public static final Dimension smallSize = new Dimension(30, 10);
	public static final Dimension mediumSize = new Dimension(70, 22);
	public static final Dimension largeSize = new Dimension(90, 25);
	public static final Border emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
	public static final Insets defaultInsets = new Insets(3, 3, 3, 3);
	public static final HashMap<String, String> languageNames = new LanguageNames();
	

	// Each of the following refers to one of the objects above
	/** Minimum size of a button (for most) */
	public static final Dimension MINSIZE = smallSize, BUTTON_MIN_SIZE = smallSize, MIN_BUTTON_SIZE = smallSize, minButtonSize = smallSize;
	/** Preffered size of a button (for most) */
	public static final Dimension PREFSIZE = mediumSize, BUTTON_PREF_SIZE = mediumSize, PREFERRED_BUTTON_SIZE = mediumSize, prefButtonSize = mediumSize, BUTTON_SIZE = mediumSize;
	/** Maximum size of a button (for most) */
	public static final Dimension MAXSIZE = largeSize, BUTTON_MAX_SIZE = largeSize, MAX_BUTTON_SIZE = largeSize, maxButtonSize = largeSize;
	/** The border used by almost all new windows */
	public static final Border EMPTYBORDER = emptyBorder, DIALOG_BORDER = emptyBorder, PANEL_BORDER = emptyBorder, border = emptyBorder;
	/** Global insets, used to align items */
	public static final Insets GLOBALINSETS = defaultInsets, DEFAULT_INSETS = defaultInsets, INSETS = defaultInsets;
	/**
	 * HashMap of languages currently implemented.  The key is the ISO Locale.<br />
	 * Please add your language here.
	 */
	public static final HashMap<String, String> LANGUAGES = languageNames, languages = languageNames, LOCALE_NAMES = languageNames;
	
	public static final String[] iconNames = {"address", "car", "creditcard", "email", "flag_blue", "flag_green", 
		"flag_red", "flag_yellow", "keys", "network", "padlock", "phone", "pirate", "user_group", "user_office", 
		"home", "medicine", "medicine2", "music", "paint", "default"};	
	/**
	 * List of icon names as implemented in the GUI
	 */
	public static final String[] ICON_NAMES = iconNames;
}
