/*
 * Maps each locale code to that language's own name and fills the map once in the constructor.
 * Constants shares one instance as LANGUAGES, and codes not listed here have no entry.
 */
package com.dorlavel.lockcrypt;

import java.util.HashMap;

/**
 * HashMap from locale codes to the display name of each supported language.
 * 
 */
final class LanguageNames extends HashMap<String, String> {
	LanguageNames() {
		put("ar_MA", "\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u062d\u0630\u0641");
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
		// The only key with a third part after the country.
		put("en_GB_IK", "tlhIngan Hol");
	}
}
