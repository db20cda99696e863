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
	 * HashMap of languages currently implemented.  The key is the ISO Locale.<br />
	 * Please add your language here.
	 */
	public static final HashMap<String, String> LANGUAGES = new LanguageNames();
	
	/**
	 * List of icon names as implemented in the GUI
	 */
	public static final String[] iconNames = {"address", "car", "creditcard", "email", "flag_blue", "flag_green", 
		"flag_red", "flag_yellow", "keys", "network", "padlock", "phone", "pirate", "user_group", "user_office", 
		"home", "medicine", "medicine2", "music", "paint", "default"};	
}
