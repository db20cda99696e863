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
	public static final Dimension smallSize = new Dimension(30, 10);
	public static final Dimension mediumSize = new Dimension(70, 22);
	public static final Dimension largeSize = new Dimension(90, 25);
	public static final Border emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
	public static final Insets defaultInsets = new Insets(3, 3, 3, 3);
	public static final HashMap<String, String> languageNames = new LanguageNames();
	
	public static final String[] iconNames = {"address", "car", "creditcard", "email", "flag_blue", "flag_green", 
		"flag_red", "flag_yellow", "keys", "network", "padlock", "phone", "pirate", "user_group", "user_office", 
		"home", "medicine", "medicine2", "music", "paint", "default"};	
}
