/*
 * Holds shared compile-time constants: an integer id for each menu screen, which views store when
 * saving state and pass when highlighting navigation, codes for body shape and weight class, menu
 * item counts, and the URL, regex and replacement templates used to rewrite article HTML.
 */
package com.jalreza.android.medicine_036;

public class Constants {
	public static final boolean IS_SPANISH_VERSION = true;
	
	/**
	 * Menu ids 1 to 39 run consecutively, while MENU_ITEM_TYPE_TOOLS sits far outside that range,
	 * so a new screen needs a value not already taken here.
	 */
	public static final int MENU_ITEM_TYPE_START = 1;

	public static final int MENU_ITEM_TYPE_SUCHEN = 2;

	public static final int MENU_ITEM_TYPE_MEINPROFIL = 3;

	public static final int MENU_ITEM_TYPE_SYMPTOME = 4;

	public static final int MENU_ITEM_TYPE_KRANKHEITEN = 5;

	public static final int MENU_ITEM_TYPE_BEHANDLUNG = 6;

	public static final int MENU_ITEM_TYPE_FITACTIVE = 7;

	public static final int MENU_ITEM_TYPE_TESTS = 8;

	public static final int MENU_ITEM_TYPE_ERSTEHILFE = 9;
	
	public static final int MENU_ITEM_TYPE_VIDEO = 10;

	public static final int MENU_ITEM_TYPE_SDK = 11;
	
	public static final int MENU_ITEM_TYPE_ARZTSUCHE = 12;
	
	public static final int MENU_ITEM_TYPE_MENU = 13;
	
	public static final int MENU_ITEM_TYPE_IMPRESSUM = 14;
	
	public static final int MENU_ITEM_TYPE_DAY_TIP = 15;
	
	public static final int MENU_ITEM_TYPE_SYMPTOME_OVERVIEW = 16;
	
	public static final int MENU_ITEM_TYPE_GALLERY_VIEW = 17;
	
	public static final int MENU_ITEM_TYPE_FAVORITEN = 18;
	
	public static final int MENU_ITEM_TYPE_NOTFALLDALEN = 19;
	
	public static final int MENU_ITEM_TYPE_PILLENALARM = 20;
	
	public static final int MENU_ITEM_TYPE_BMI_VERLAUF = 21;
	
	public static final int MENU_ITEM_TYPE_DATA_INPUT_SCREEN = 22;
	
	public static final int MENU_ITEM_TYPE_FRAMEWORK_TESTS = 23;
	
	public static final int MENU_ITEM_TYPE_KALORIEN_TEST = 24;
	
	public static final int MENU_ITEM_TYPE_TOOLS_ICD10 = 25;
	
	public static final int MENU_ITEM_TYPE_TOOLS_POLLENFLUGKALENDER = 26;
	
	public static final int MENU_ITEM_TYPE_TOOLS_SAISONTABELLE = 27;
	
	public static final int MENU_ITEM_TYPE_TOOLS_REISEAPOTHEKE = 28;
	
	public static final int MENU_ITEM_TYPE_TOOLS_HAUSAPOTHEKE = 29;
	
	public static final int MENU_ITEM_TYPE_TOOLS = 99910;
	
	public static final int MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE = 30;
	
	public static final int MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE_CONCRETE = 31;
	
	public static final int MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER = 32;
	
	public static final int MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER_CONCRETE = 33;
	
	public static final int MENU_ITEM_TYPE_SDK_BERATERSUCHE = 34;
	
	public static final int MENU_ITEM_TYPE_SDK_BERATER_MAP = 35;
	
	public static final int MENU_ITEM_TYPE_SDK_VERWALT_MAP = 36;
	
	public static final int MENU_ITEM_TYPE_SDK_AUSLANDS = 37;
	
	public static final int MENU_ITEM_TYPE_TOOLS_PROMILLERECHNER = 38;
	
	public static final int MENU_ITEM_TYPE_TOUR = 39;
	
	public static final String EXTRA_START_SPLASH = "EXTRA_START_SPLASH";
	
	/**
	 * By value the body-shape codes run BIRNENTYP 0, NORMALTYP 1, APFELTYP 2, which is not their
	 * declaration order.
	 */
	public static final int BIRNENTYP = 0;
	public static final int APFELTYP = 2;
	public static final int NORMALTYP = 1;
	/**
	 * Weight classes rise with value from UNTERGEWICHT 0 to ADIPOSITAS 3, so they can be compared
	 * numerically.
	 */
	public static final int UNTERGEWICHT = 0;
	public static final int NORMALGEWICHT = 1;
	public static final int UBERGEWICHT = 2;
	public static final int ADIPOSITAS = 3;
	
	public static final int MAIN_MENU_NUM_ITEMS = 12; // 12 items
	public static final int NAVI_PANEL_NUM_ITEMS = 5; // 5 items
	
	public static final String UPDATE_URL = "http://go.medportal-es.example/ext/partner_app/dms/extern.php";
	
	/**
	 * Group 1 captures the digit id and group 2 the link text. The lazy .+? stops at the first
	 * closing tag, so two ilinks on one line stay separate. Exactly one space is required before
	 * the closing angle bracket of the opening tag.
	 */
	public static final String ILINK_REGEX = "<ilink id=\"(\\d*)\" >(.+?)</ilink>";
	
	public static final String ILINK_CORRECT_LINK = "http://(d*)/";
	
	public static final String URL_SEARCH_ARTICLE = "http://www.medportal-es.example/busqueda/?q=";
	
	public static final String GALLERY_KATEGORY_URL = "http://go.medportal-de.example/ext/partner_app/gallery.php?id=";
	
	public static final String VIDEO_KATEGORY_URL = "http://go.medportal-de.example/ext/partner_app/video_category_list.php";

	public static final String VIDEO_MODULE_URL = "http://go.medportal-de.example/ext/partner_app/video_list.php";

	public static final String TIPP_TAGES_URL = "http://go.medportal-de.example/ext/partner_app/tagestipp.php";
	
	public static final String ASSETS_ZIP_WITH_GLOSSARIES = "archived_all.zip";
	
	public static final String LITERAL_FITIMBURO = "Fit im Büro – ";
	
	public static final String LITERAL_EMPTY = "";
	
	/**
	 * Group 1 captures a file name made of word characters, hyphens and dots, so a src holding a
	 * slash or a colon, such as a full URL, does not match.
	 */
	public static final String IMG_SRC_REGEX = "src=\"([\\w\\-_0-9.]*)\"";
	
	/**
	 * Prefixes the captured file name with the image host and adds an onerror handler that hides
	 * any image that fails to load.
	 */
	public static final String IMG_SRC_REPLACE = "src=\"http://i.medportal-de.example/$1\" onerror=\"this.style.display='none';\"";
	
	public static final String ILINK_REPLACE_FOR_EXISTING_TOPICS = "<a href=\"http://$1\">$2</a>";
	
	public static final String ILINK_REPLACE_FOR_MISSING_TOPICS = "$2";

}
