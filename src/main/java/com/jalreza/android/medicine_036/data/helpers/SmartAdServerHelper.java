/*
 * Manages SmartAdServer banners for the app's screens: a header banner in R.id.banner, a
 * fixed-page footer in R.id.bannerFooter, a small portrait footer and full-screen interstitials.
 * Callers pass one of the PAGE_ID_* constants, and getPageID turns it into a server page id string
 * through PAGE_ID_MAPPING_ESP; a null result means that screen gets no ad. The header and the
 * interstitial each keep one SmartAdServerAd that is initialised with master on first use and
 * refreshed with slave afterwards, and the header skips a reload when the page and keyword match
 * the last request. Every ad view gets this helper as its delegate, so ad clicks return through
 * onClick to bHandledCustomURL, which maps "internal.*" URLs to menu items in MedicineActivity.
 */
package com.jalreza.android.medicine_036.data.helpers;

import android.app.Activity;
import android.view.View;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.ServerLog;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdInterstitialView;
import com.smartadserver.library.SmartAdServerAdView;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Acts as the delegate for every ad view it creates or looks up; only onAdImageDownloadComplete
 * and onClick do any work.
 */
public class SmartAdServerHelper implements SmartAdServerAdView.SmartAdServerAdViewDelegate {

	/**
	 * Format ids passed to init/refresh: the header format serves most header requests and the
	 * footer of showFooterBanner; the footer format serves the start page on large screens and the
	 * portrait footer; the interstitial format serves only showInterstitialBanner.
	 */
	public static final String formatIdHeader       = "7747";
	public static final String formatIdFooter       = "7749";
	public static final String formatIdInterstitial = "7750";

	/**
	 * Site id sent with every request made by this helper.
	 */
	public static final String siteId               = "42652";
	/**
	 * Passed right after the format id: master on the first init of each SmartAdServerAd, slave on
	 * every later refresh of the same object.
	 */
	public static final String master               = "M";
	public static final String slave                = "S";

	/**
	 * Page id used by showFooterBanner whatever screen is showing; it does not go through
	 * getPageID.
	 */
	static final private String FOOTER_PAGE_ID = "230363";

	private final boolean SEND_KEYWORDS = true;

	/**
	 * True until the header view is first looked up and mAd initialised; it also decides whether
	 * hiding uses a fresh findViewById or the cached mAdBannerView, which is still null before
	 * that first setup.
	 */
	private boolean bFirst = true;
	/**
	 * Keeps the interstitial's first-use state apart from bFirst, so the first interstitial is
	 * initialised with master even after the header has been set up.
	 */
	private boolean bInterstitialBannerInitiated = false;
	/**
	 * Page constant of the last header request; -1 means no request yet, which makes the reuse
	 * check in refreshOrSetBanner fail on the first call.
	 */
	public int pageId = -1;
	/**
	 * Keyword of the last header request, compared case-insensitively with the next desired
	 * keyword.
	 */
	public String keyword;

	/**
	 * Header ad object, created once with the helper and reused for every header request.
	 */
	private SmartAdServerAd mAd = new SmartAdServerAd(); 

	/**
	 * Interstitial ad object, also created once; each request pairs it with a newly built
	 * interstitial view.
	 */
	private SmartAdServerAd mAdInterstitial = new SmartAdServerAd();

	/**
	 * Set on entry by refreshOrSetBanner, showFooterBanner and showInterstitialBanner.
	 */
	private Activity mCurrentActivity;

	/**
	 * Cached header view, filled on the first request that has an ad; stays null while only no-ad
	 * pages have been requested.
	 */
	private SmartAdServerAdBannerView mAdBannerView = null;
	/**
	 * Footer view from showFooterBanner; onAdImageDownloadComplete compares against it by identity
	 * to know when to show it.
	 */
	private SmartAdServerAdBannerView mAdBannerViewFooter = null;	
	/**
	 * Replaced by a new view on each interstitial request.
	 */
	private SmartAdServerAdInterstitialView mAdBannerViewInterstitial = null;

	/**
	 * Replaced by a new object on each showFooterBanner call.
	 */
	private SmartAdServerAd mAdFooter;
	/**
	 * Portrait footer view; reset and cleared at the start of each showPortraitFooter call before
	 * a new one may be set.
	 */
	private SmartAdServerAdBannerView mAdBannerViewFooterPortrait = null;

	/**
	 * These constants are used directly as indices into the mapping arrays, so each value must
	 * equal its row there; adding a page means appending a row with the matching index.
	 */
	public static final int PAGE_ID_NONE                          = 0;

	public static final int PAGE_ID_START                         = 1;
	public static final int PAGE_ID_SUCHEN                        = 2;
	public static final int PAGE_ID_TIPP_DES_TAGES	              = 3;
	public static final int PAGE_ID_TOUR                          = 4;

	public static final int PAGE_ID_MEIN_PROFIL_START             = 6;
	public static final int PAGE_ID_MEIN_PROFIL_FAVORITEN         = 7;
	public static final int PAGE_ID_MEIN_PROFIL_NOTFALLDATEN      = 8;
	public static final int PAGE_ID_MEIN_PROFIL_PILLENALARM 	  = 9;
	public static final int PAGE_ID_MEIN_PROFIL_BMI			 	  = 10;

	public static final int PAGE_ID_SYMPTOME_ANATOMICUS 		  = 11;
	public static final int PAGE_ID_SYMPTOME_A_BIS_Z 			  = 12;
	public static final int PAGE_ID_SYMPTOME_ALLGEMEIN 	          = 13;
	public static final int PAGE_ID_SYMPTOME_HAUT 			      = 14;

	public static final int PAGE_ID_KRANKHEITEN_A_BIS_Z 		  = 15;
	public static final int PAGE_ID_KRANKHEITEN_HAUFIGSTE 		  = 16;
	public static final int PAGE_ID_KRANKHEITEN_KINDER 		      = 17;

	public static final int PAGE_ID_BEHANDLUNG 					  = 18;

	public static final int PAGE_ID_FIT_AKTIV_SPORTARTEN 		  = 19;
	public static final int PAGE_ID_FIT_AKTIV_VORBEUGEN           = 20;
	public static final int PAGE_ID_FIT_AKTIV_RUCKEN 		      = 21;
	public static final int PAGE_ID_FIT_AKTIV_FIT_IM_BURO 		  = 22;

	public static final int PAGE_ID_TESTS 						  = 23;
	public static final int PAGE_ID_TESTS_ALKOHOL_RISIKOTEST      = 24;
	public static final int PAGE_ID_TESTS_ALLERGIE_RISIKOTEST     = 25;
	public static final int PAGE_ID_TESTS_BIOLOGISCHES_ALTER      = 26;
	public static final int PAGE_ID_TESTS_BLUTHOCHDRUCK_RISIKOTEST= 27;
	public static final int PAGE_ID_TESTS_BMI_RECHTER             = 28;
	public static final int PAGE_ID_TESTS_BURNOUT                 = 29;
	public static final int PAGE_ID_TESTS_DIABETES_RISIKOTEST     = 30;
	public static final int PAGE_ID_TESTS_GEISTIGE_FITNESS        = 31;
	public static final int PAGE_ID_TESTS_HAARASFALL              = 32;
	public static final int PAGE_ID_TESTS_HERZ_KREISLAUF_CHECK    = 33;
	public static final int PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK= 34;
	public static final int PAGE_ID_TESTS_SCHLAFSTORUNGEN         = 35;
	public static final int PAGE_ID_TESTS_WAIST_TO_HIP		      = 36;
	public static final int PAGE_ID_TESTS_HAUTTYPENTEST		      = 37;
	public static final int PAGE_ID_TESTS_ALZHEIMERTEST		      = 38;
	public static final int PAGE_ID_TESTS_SONNENSCHUTZTEST	      = 39;
	public static final int PAGE_ID_TESTS_FITNESS_TEST		      = 40;


	public static final int PAGE_ID_ERSTE_MABNAHMEN             = 41;
	public static final int PAGE_ID_ERSTEMABNAHMEN_ARTICLE       = 42;
	public static final int PAGE_ID_ERSTENOTRUF                  = 43;
	public static final int PAGE_ID_ERSTE_NOTFALLDATEN           = 44;

	public static final int PAGE_ID_TOOLS                		 = 45;
	public static final int PAGE_ID_TOOLS_PROMILE_RECHTER        = 46;
	public static final int PAGE_ID_TOOLS_POLLENFUGKALENDAR       = 47;
	public static final int PAGE_ID_TOOLS_SAISONTABELLE          = 48;
	public static final int PAGE_ID_TOOLS_REISEAPOTHEKE          = 49;
	public static final int PAGE_ID_TOOLS_HAUSAPOTHEKE           = 50;
	public static final int PAGE_ID_TOOLS_PILLENALARM            = 51;
	public static final int PAGE_ID_TOOLS_ICD10_SUCHE            = 52;

	public static final int PAGE_ID_SDK                          = 53;
	public static final int PAGE_ID_SDK_BERATERSUCHE             = 54;
	public static final int PAGE_ID_SDK_FUR_INTERESSIERTE        = 55;
	public static final int PAGE_ID_SDK_FUR_MITGLIEDER           = 56;
	public static final int PAGE_ID_SDK_AUSLANDSKV               = 57;

	public static final int PAGE_ID_ARZTSUCHE                    = 58;

	/**
	 * Declared out of order, but its value 5 fills the gap between PAGE_ID_TOUR and
	 * PAGE_ID_MEIN_PROFIL_START and matches row 5 of both tables.
	 */
	public static final int PAGE_ID_IMPRESUM                     = 5;	


	// three smart page ids per page id, in page id order
	private static final String[] PAGE_ID_MAPPING = new String[] {
		null,     null,     null,		// PAGE_ID_NONE                          = 0;
		"230363", "228467", "290136",	// PAGE_ID_START                         = 1;
		"230367", "228471", "290140",	// PAGE_ID_SUCHEN                        = 2;
		"230367", "228471", null,		// PAGE_ID_TIPP_DES_TAGES                = 3;
		"230367", "228472", "290141",	// PAGE_ID_TOUR                          = 4;
		"230368", "228472", "290141",	// PAGE_ID_IMPRESUM                      = 5;
		"230365", "228469", "290138",	// PAGE_ID_MEIN_PROFIL_START             = 6;
		"230365", "228469", "290138",	// PAGE_ID_MEIN_PROFIL_FAVORITEN         = 7;
		"230365", "228469", "290138",	// PAGE_ID_MEIN_PROFIL_NOTFALLDATEN      = 8;
		"230365", "228469", "290138",	// PAGE_ID_MEIN_PROFIL_PILLENALARM       = 9;
		"230365", "228469", "290138",	// PAGE_ID_MEIN_PROFIL_BMI               = 10;
		"230369", "228473", "290142",	// PAGE_ID_SYMPTOME_ANATOMICUS           = 11;
		"230369", "228473", "290142",	// PAGE_ID_SYMPTOME_A_BIS_Z              = 12;
		"230369", "228473", "290142",	// PAGE_ID_SYMPTOME_ALLGEMEIN            = 13;
		"230369", "228473", "290142",	// PAGE_ID_SYMPTOME_HAUT                 = 14;
		"230364", "228468", "290137",	// PAGE_ID_KRANKHEITEN_A_BIS_Z           = 15;
		"230364", "228468", "290137",	// PAGE_ID_KRANKHEITEN_HAUFIGSTE         = 16;
		"230364", "228468", "290137",	// PAGE_ID_KRANKHEITEN_KINDER            = 17;
		"230360", "228464", "290133",	// PAGE_ID_BEHANDLUNG                    = 18;
		"230362", "228466", "290135",	// PAGE_ID_FIT_AKTIV_SPORTARTEN          = 19;
		"230362", "228466", null,		// PAGE_ID_FIT_AKTIV_VORBEUGEN           = 20;
		"230362", "228466", null,		// PAGE_ID_FIT_AKTIV_RUCKEN              = 21;
		"230362", "228466", null,		// PAGE_ID_FIT_AKTIV_FIT_IM_BURO         = 22;
		"230370", "228474", "290143",	// PAGE_ID_TESTS                         = 23;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_ALKOHOL_RISIKOTEST      = 24;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_ALLERGIE_RISIKOTEST     = 25;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_BIOLOGISCHES_ALTER      = 26;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_BLUTHOCHDRUCK_RISIKOTEST= 27;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_BMI_RECHTER             = 28;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_BURNOUT                 = 29;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_DIABETES_RISIKOTEST     = 30;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_GEISTIGE_FITNESS        = 31;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_HAARASFALL              = 32;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_HERZ_KREISLAUF_CHECK    = 33;
		"230370", "228474", null,		// PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK= 34;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_SCHLAFSTORUNGEN         = 35;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_WAIST_TO_HIP            = 36;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_HAUTTYPENTEST           = 37;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_ALZHEIMERTEST           = 38;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_SONNENSCHUTZTEST        = 39;
		"230370", "228474", "290143",	// PAGE_ID_TESTS_FITNESS_TEST            = 40;
		"230361", "228465", "290134",	// PAGE_ID_ERSTE_MABNAHMEN               = 41;
		"230361", "228465", "290134",	// PAGE_ID_ERSTEMABNAHMEN_ARTICLE        = 42;
		"230361", "228465", "290134",	// PAGE_ID_ERSTENOTRUF                   = 43;
		"230365", "228469", "290138",	// PAGE_ID_ERSTE_NOTFALLDATEN            = 44;
		"230371", "228475", "290144",	// PAGE_ID_TOOLS                         = 45;
		"230371", "228475", "290144",	// PAGE_ID_TOOLS_PROMILE_RECHTER         = 46;
		"230371", "228475", null,		// PAGE_ID_TOOLS_POLLENFUGKALENDAR       = 47;
		"230371", "228475", null,		// PAGE_ID_TOOLS_SAISONTABELLE           = 48;
		"230371", "228475", "290144",	// PAGE_ID_TOOLS_REISEAPOTHEKE           = 49;
		"230371", "228475", "290144",	// PAGE_ID_TOOLS_HAUSAPOTHEKE            = 50;
		"230371", "228469", "290138",	// PAGE_ID_TOOLS_PILLENALARM             = 51;
		"230371", "228475", null,		// PAGE_ID_TOOLS_ICD10_SUCHE             = 52;
		"230366", "228470", null,		// PAGE_ID_SDK                           = 53;
		"230366", "228470", null,		// PAGE_ID_SDK_BERATERSUCHE              = 54;
		"230366", "228470", null,		// PAGE_ID_SDK_FUR_INTERESSIERTE         = 55;
		"230366", "228470", null,		// PAGE_ID_SDK_FUR_MITGLIEDER            = 56;
		"230366", "228470", null,		// PAGE_ID_SDK_AUSLANDSKV                = 57;
		"230359", "228463", "290132"	// PAGE_ID_ARZTSUCHE                     = 58;
	};	

	/**
	 * One entry per page constant, 59 in all for indices 0 to 58; this is the table getPageID
	 * reads. Each entry equals the third column of the same row in PAGE_ID_MAPPING, and a null
	 * entry means that screen shows no header, portrait footer or interstitial.
	 */
	private static final String[] PAGE_ID_MAPPING_ESP = new String[] {
		null,       // PAGE_ID_NONE                           = 0;
		"290136",   // PAGE_ID_START                          = 1;
		"290140",   // PAGE_ID_SUCHEN                         = 2;
		null,		// PAGE_ID_TIPP_DES_TAGES	              = 3;
		"290141",	// PAGE_ID_TOUR                           = 4;
		"290141",	// PAGE_ID_IMPRESUM                       = 5;
		"290138",	// PAGE_ID_MEIN_PROFIL_START              = 6;
		"290138",	// PAGE_ID_MEIN_PROFIL_FAVORITEN          = 7;
		"290138",	// PAGE_ID_MEIN_PROFIL_NOTFALLDATEN       = 8;
		"290138",	// PAGE_ID_MEIN_PROFIL_PILLENALARM 	      = 9;
		"290138",	// PAGE_ID_MEIN_PROFIL_BMI                = 10;
		"290142",	// PAGE_ID_SYMPTOME_ANATOMICUS 		    = 11;
		"290142",	// PAGE_ID_SYMPTOME_A_BIS_Z 		    = 12;
		"290142",	// PAGE_ID_SYMPTOME_ALLGEMEIN 	        = 13;
		"290142",   // PAGE_ID_SYMPTOME_HAUT 			    = 14;
		"290137",	// PAGE_ID_KRANKHEITEN_A_BIS_Z 		    = 15;
		"290137",	// PAGE_ID_KRANKHEITEN_HAUFIGSTE 	    = 16;
		"290137",	// PAGE_ID_KRANKHEITEN_KINDER 		    = 17;
		"290133",	// PAGE_ID_BEHANDLUNG 					= 18;
		"290135",	// PAGE_ID_FIT_AKTIV_SPORTARTEN 	    = 19;
		null,		// PAGE_ID_FIT_AKTIV_VORBEUGEN            = 20;
		null,		// PAGE_ID_FIT_AKTIV_RUCKEN 		    = 21;
		null,		// PAGE_ID_FIT_AKTIV_FIT_IM_BURO 	    = 22;
		"290143",	// PAGE_ID_TESTS 					    = 23;
		"290143",	// PAGE_ID_TESTS_ALKOHOL_RISIKOTEST      = 24;
		"290143",	// PAGE_ID_TESTS_ALLERGIE_RISIKOTEST     = 25;
		"290143",	// PAGE_ID_TESTS_BIOLOGISCHES_ALTER      = 26;
		"290143",	// PAGE_ID_TESTS_BLUTHOCHDRUCK_RISIKOTEST= 27;
		"290143",	// PAGE_ID_TESTS_BMI_RECHTER             = 28;
		"290143",	// PAGE_ID_TESTS_BURNOUT                 = 29;
		"290143",	// PAGE_ID_TESTS_DIABETES_RISIKOTEST     = 30;
		"290143",	// PAGE_ID_TESTS_GEISTIGE_FITNESS        = 31;
		"290143",	// PAGE_ID_TESTS_HAARASFALL              = 32;
		"290143",	// PAGE_ID_TESTS_HERZ_KREISLAUF_CHECK    = 33;
		null,	// PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK= 34;
		"290143",	// PAGE_ID_TESTS_SCHLAFSTORUNGEN         = 35;
		"290143",	// PAGE_ID_TESTS_WAIST_TO_HIP		     = 36;
		"290143",	// PAGE_ID_TESTS_HAUTTYPENTEST		    = 37;
		"290143",	// PAGE_ID_TESTS_ALZHEIMERTEST		    = 38;
		"290143",	// PAGE_ID_TESTS_SONNENSCHUTZTEST	   = 39;
		"290143",	// PAGE_ID_TESTS_FITNESS_TEST		   = 40;
		"290134",	// PAGE_ID_ERSTE_MABNAHMEN               = 41;
		"290134",	// PAGE_ID_ERSTEMABNAHMEN_ARTICLE       = 42;
		"290134",	// PAGE_ID_ERSTENOTRUF                  = 43;
		"290138",	// PAGE_ID_ERSTE_NOTFALLDATEN           = 44;
		"290144",	// PAGE_ID_TOOLS          			= 45;
		"290144",	// PAGE_ID_TOOLS_PROMILE_RECHTER        = 46;
		null,	// PAGE_ID_TOOLS_POLLENFUGKALENDAR       = 47;
		null,	// PAGE_ID_TOOLS_SAISONTABELLE          = 48;
		"290144",	// PAGE_ID_TOOLS_REISEAPOTHEKE          = 49;
		"290144",	// PAGE_ID_TOOLS_HAUSAPOTHEKE           = 50;
		"290138",	// PAGE_ID_TOOLS_PILLENALARM            = 51;
		null,	// PAGE_ID_TOOLS_ICD10_SUCHE            = 52;
		null,	// PAGE_ID_SDK                          = 53;
		null,	// PAGE_ID_SDK_BERATERSUCHE             = 54;
		null,	// PAGE_ID_SDK_FUR_INTERESSIERTE        = 55;
		null,	// PAGE_ID_SDK_FUR_MITGLIEDER           = 56;
		null,	// PAGE_ID_SDK_AUSLANDSKV               = 57;
		"290132"	// PAGE_ID_ARZTSUCHE                    = 58;
	};	


	/**
	 * Plain array lookup with no bounds check: a value below 0 or above 58 throws
	 * ArrayIndexOutOfBoundsException. For example PAGE_ID_START (1) returns row 1, "290136", while
	 * PAGE_ID_TIPP_DES_TAGES (3) returns null.
	 */
	public static String getPageID(int pageId) {
		return PAGE_ID_MAPPING_ESP[pageId];
	}

	/**
	 * Builds the table of ad click targets. Each value is {menu item type, child index or -1,
	 * optional previous screen}; bHandledCustomURL passes element 1 as GLOBAL_KEY_AD_PARAM_CHILD
	 * and element 2 as GLOBAL_KEY_AD_PARAM_PREVIOUS, the latter only for three-element entries.
	 */
	public SmartAdServerHelper() {
		mSmartURLToScreens = new Hashtable<String, Integer[]>();

		mSmartURLToScreens.put("internal.start.de", new Integer[] {Constants.MENU_ITEM_TYPE_START, -1}); // Start screen

		mSmartURLToScreens.put("internal.meinprofil.de", new Integer[] {Constants.MENU_ITEM_TYPE_MEINPROFIL, -1}); // Mein Profil
		mSmartURLToScreens.put("internal.eh.notfalldaten.de", new Integer[] {Constants.MENU_ITEM_TYPE_ERSTEHILFE, 2}); // Notfalldaten

		// One of two three-element entries; its third value, MENU_ITEM_TYPE_TOOLS, becomes the
		// previous-screen parameter.
		mSmartURLToScreens.put("internal.tools.pillenalarm.de", new Integer[] {Constants.MENU_ITEM_TYPE_PILLENALARM, -1, Constants.MENU_ITEM_TYPE_TOOLS}); // Pillenalarm

		mSmartURLToScreens.put("internal.symptome.articleaz.de", new Integer[] {Constants.MENU_ITEM_TYPE_SYMPTOME, 1});
		mSmartURLToScreens.put("internal.symptome.articleallgmein.de", new Integer[] {Constants.MENU_ITEM_TYPE_SYMPTOME, 2});
		mSmartURLToScreens.put("internal.symptome.articlehaut.de", new Integer[] {Constants.MENU_ITEM_TYPE_SYMPTOME, 3});

		mSmartURLToScreens.put("internal.krankheiten.articleaz.de", new Integer[] {Constants.MENU_ITEM_TYPE_KRANKHEITEN, 0});
		mSmartURLToScreens.put("internal.krankheiten.articleha.de", new Integer[] {Constants.MENU_ITEM_TYPE_KRANKHEITEN, 1});
		mSmartURLToScreens.put("internal.krankheiten.articleki.de", new Integer[] {Constants.MENU_ITEM_TYPE_KRANKHEITEN, 2});

		mSmartURLToScreens.put("internal.behandlung.articleaz.de", new Integer[] {Constants.MENU_ITEM_TYPE_BEHANDLUNG, -1}); // Behandlung/Arztabc

		mSmartURLToScreens.put("internal.fitaktiv.sportarten.de", new Integer[] {Constants.MENU_ITEM_TYPE_FITACTIVE, 0});
		mSmartURLToScreens.put("internal.fitaktiv.vorbeugen.de", new Integer[] {Constants.MENU_ITEM_TYPE_FITACTIVE, 1});
		mSmartURLToScreens.put("internal.fitaktiv.ruecken.de", new Integer[] {Constants.MENU_ITEM_TYPE_FITACTIVE, 2});
		mSmartURLToScreens.put("internal.fitaktiv.buero.de", new Integer[] {Constants.MENU_ITEM_TYPE_FITACTIVE, 3});

		mSmartURLToScreens.put("internal.tests.de", new Integer[] {Constants.MENU_ITEM_TYPE_TESTS, -1}); // Selbsttests

		// Child indices of the framework tests run 0 to 16 without 5 and 13; the bmi and kalorien
		// URLs point to their own menu types instead of a framework index.
		mSmartURLToScreens.put("internal.tests.alkohol.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 0});
		mSmartURLToScreens.put("internal.tests.allergie.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 1});
		mSmartURLToScreens.put("internal.tests.alzheimer.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 2});
		mSmartURLToScreens.put("internal.tests.alter.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 3});
		mSmartURLToScreens.put("internal.tests.blutdruck.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 4});
		// Three-element entry, so MENU_ITEM_TYPE_TESTS is also passed on as the previous-screen
		// parameter.
		mSmartURLToScreens.put("internal.tests.bmi.de", new Integer[] {Constants.MENU_ITEM_TYPE_BMI_VERLAUF, -1, Constants.MENU_ITEM_TYPE_TESTS}); // 8 als PREVIOUS_SCREEN
		mSmartURLToScreens.put("internal.tests.burnout.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 6});
		mSmartURLToScreens.put("internal.tests.diabetes.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 7});
		mSmartURLToScreens.put("internal.tests.fitness.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 8});
		mSmartURLToScreens.put("internal.tests.geist.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 9});
		mSmartURLToScreens.put("internal.tests.haar.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 10});
		mSmartURLToScreens.put("internal.tests.haut.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 11});
		mSmartURLToScreens.put("internal.tests.herz.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 12});

		mSmartURLToScreens.put("internal.tests.kalorien.de", new Integer[] {Constants.MENU_ITEM_TYPE_KALORIEN_TEST, -1});

		mSmartURLToScreens.put("internal.tests.schlaf.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 14});
		mSmartURLToScreens.put("internal.tests.sonne.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 15});
		mSmartURLToScreens.put("internal.tests.waist.de", new Integer[] {Constants.MENU_ITEM_TYPE_FRAMEWORK_TESTS, 16});

		mSmartURLToScreens.put("internal.eh.article.de", new Integer[] {Constants.MENU_ITEM_TYPE_ERSTEHILFE, 0}); // Erste Hilfe

		mSmartURLToScreens.put("internal.tools.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS, -1});
		mSmartURLToScreens.put("internal.tools.promille.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS_PROMILLERECHNER, -1});
		mSmartURLToScreens.put("internal.tools.pollen.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS_POLLENFLUGKALENDER, 0});
		mSmartURLToScreens.put("internal.tools.saison.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS_SAISONTABELLE, 0});
		mSmartURLToScreens.put("internal.tools.reise.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS_REISEAPOTHEKE, 0});
		mSmartURLToScreens.put("internal.tools.haus.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS_HAUSAPOTHEKE, 0});
		mSmartURLToScreens.put("internal.tools.icd.de", new Integer[] {Constants.MENU_ITEM_TYPE_TOOLS_ICD10, 0});

		mSmartURLToScreens.put("internal.sdk.de", new Integer[] {Constants.MENU_ITEM_TYPE_SDK, -1}); // SDK
		mSmartURLToScreens.put("internal.sdk.berater.de", new Integer[] {Constants.MENU_ITEM_TYPE_SDK_BERATERSUCHE, -1});
		mSmartURLToScreens.put("internal.sdk.interess.de", new Integer[] {Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE, -1});
		mSmartURLToScreens.put("internal.sdk.mitglieder.de", new Integer[] {Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER, -1});
		mSmartURLToScreens.put("internal.sdk.akv.de", new Integer[] {Constants.MENU_ITEM_TYPE_SDK_AUSLANDS, -1});

		mSmartURLToScreens.put("internal.arzt.de", new Integer[] {Constants.MENU_ITEM_TYPE_ARZTSUCHE, -1}); // Arztsuche
	}	

	/**
	 * Does nothing for a null template; otherwise the template supplies the activity, page
	 * constant and keyword.
	 */
	public void refreshOrSetBanner(MiddleViewTemplate middleView) {
		if (middleView != null) {
			int desiredPageID = middleView.getSmartAdPageID();
			refreshOrSetBanner(middleView.getActivity(), desiredPageID, middleView.getKeyword());
		}
	}

	/**
	 * Uses an empty keyword, so a later call with the same page and an empty keyword reuses the
	 * current banner.
	 */
	public void refreshOrSetBanner(Activity activity, int desiredPageID) {
		refreshOrSetBanner(activity, desiredPageID, "");
	}

	/**
	 * Hides the header for pages with no ad, shows the existing banner when page and keyword are
	 * unchanged, and otherwise initialises or refreshes mAd for the new page.
	 */
	public void refreshOrSetBanner(Activity activity, int desiredPageID, String desiredKeyword) {

		mCurrentActivity = activity;

		// Throws for page constants outside 0 to 58, as getPageID does no bounds check.
		String smartPageID = getPageID(desiredPageID);
		if (smartPageID == null) { // no ad for this page
			// Before the first real request mAdBannerView is still null, so the banner is taken
			// from the layout to hide it.
			if (bFirst) {
				View banner = activity.findViewById(R.id.banner);
				ensureVisibility(banner, View.GONE);
			} else {
				ensureVisibility(mAdBannerView, View.GONE);
			}

		} else {
			// Reuse case: for example a call with (2, "abc") followed by (2, "ABC") only makes the
			// banner visible again without a new request. A no-ad call in between does not change
			// pageId or keyword, so returning to the same page also lands here.
			if (pageId >= 0 && pageId == desiredPageID && keyword != null && keyword.equalsIgnoreCase(desiredKeyword)) {
				ensureVisibility(mAdBannerView, View.VISIBLE);

			} else {
				// Recorded before the request so the next call compares against this page and
				// keyword.
				pageId = desiredPageID;
				keyword = desiredKeyword;
				if (bFirst) {
					// The cast assumes R.id.banner in the current layout is a
					// SmartAdServerAdBannerView; the view is cached from this first activity for
					// all later refreshes.
					mAdBannerView = (SmartAdServerAdBannerView) activity.findViewById(R.id.banner);
					mAdBannerView.setDelegate(this);
					bFirst = false;

					String smartAdFormatID;
					// Only the start page varies by screen size: large screens get the footer
					// format, all other cases the header format.
					if (desiredPageID == PAGE_ID_START) {
						if (MedicineActivity.is_large_screen)
							smartAdFormatID = formatIdFooter;
						else // Smartphone
							smartAdFormatID = formatIdHeader;

					} else {
						smartAdFormatID = formatIdHeader;
					}

					// First request on mAd uses init with master. After this, mAd only ever gets
					// refresh with slave.
					mAd.init(mAdBannerView, activity, siteId, smartPageID, smartAdFormatID, master, keyword, null);

				} else {

					String smartAdFormatID;
					if (desiredPageID == PAGE_ID_START) {
						if (MedicineActivity.is_large_screen)
							smartAdFormatID = formatIdFooter;
						else // Smartphone
							smartAdFormatID = formatIdHeader;

					} else {
						smartAdFormatID = formatIdHeader;
					}

					// Later requests reuse mAd and the cached view, only switching page id, format
					// and keyword.
					mAd.refresh(mAdBannerView, activity, siteId, smartPageID, smartAdFormatID, slave, keyword, null);
				}

				// Shown again in case a no-ad page hid it earlier.
				ensureVisibility(mAdBannerView, View.VISIBLE);
			}
		}
	}

	/**
	 * Each call looks up R.id.bannerFooter and initialises a new ad object with FOOTER_PAGE_ID,
	 * master and no keyword; the view is made visible only once onAdImageDownloadComplete reports
	 * its image.
	 */
	public void showFooterBanner(MedicineActivity activity) {

		mCurrentActivity = activity;

		mAdBannerViewFooter = (SmartAdServerAdBannerView) activity.findViewById(R.id.bannerFooter);
		mAdBannerViewFooter.setDelegate(this);
		mAdFooter = new SmartAdServerAd();
		// the header's format, even though this is the footer slot
		mAdFooter.init(mAdBannerViewFooter, activity, siteId, FOOTER_PAGE_ID, formatIdHeader, master, null, null);
	}

	/**
	 * Clears the previous portrait footer, hides the header through page 0, and, if the given page
	 * has an ad, initialises a new footer-format ad in R.id.bannerSmallFooter with the given
	 * keywords.
	 */
	public void showPortraitFooter(MedicineActivity activity, int myPageId, String myKeywords) {		
		if (mAdBannerViewFooterPortrait != null) {
			mAdBannerViewFooterPortrait.reset();
			mAdBannerViewFooterPortrait = null;
		}

		// page 0 has no ad, so this hides the header banner
		refreshOrSetBanner(activity, PAGE_ID_NONE, "");

		// A null result leaves the portrait footer cleared and no new ad requested.
		String smartPageID = SmartAdServerHelper.getPageID(myPageId);
		if (smartPageID != null) {
			mAdBannerViewFooterPortrait = (SmartAdServerAdBannerView) activity.findViewById(R.id.bannerSmallFooter);
			mAdBannerViewFooterPortrait.setDelegate(this);
			// New ad object on every call, so each portrait footer request goes out with master.
			SmartAdServerAd addFooter = new SmartAdServerAd();
			addFooter.init(mAdBannerViewFooterPortrait, activity, siteId, smartPageID, formatIdFooter, master, myKeywords, null);
		}
	}

	/**
	 * Builds a new interstitial view for each request on a page with an ad; nothing happens for
	 * pages that map to null.
	 */
	public void showInterstitialBanner(Activity activity, int desiredPageID, String desiredKeyword) {

		mCurrentActivity = activity;

		String sId = SmartAdServerHelper.getPageID(desiredPageID);
		if (sId != null) {
			// The previous interstitial view, if any, gets onAdTimerTicked before the field is
			// overwritten.
			if (mAdBannerViewInterstitial != null)
				mAdBannerViewInterstitial.onAdTimerTicked();

			// The view is created in code from the activity rather than taken from a layout.
			mAdBannerViewInterstitial = new SmartAdServerAdInterstitialView(activity);
			mAdBannerViewInterstitial.setDelegate(this);

			// mAdInterstitial is initialised once with master, then only refreshed with slave.
			// This flag is separate from bFirst, so header and interstitial track their first use
			// independently.
			if (!bInterstitialBannerInitiated) {
				// Set before init so every later call takes the refresh branch with slave.
				bInterstitialBannerInitiated = true;
				mAdInterstitial.init(mAdBannerViewInterstitial, activity, siteId, sId, formatIdInterstitial, master, desiredKeyword, null);
			} else {
				mAdInterstitial.refresh(mAdBannerViewInterstitial, activity, siteId, sId, formatIdInterstitial, slave, desiredKeyword, null);
			}
		}
	}
	/**
	 * Null-safe, and sets the visibility only when it differs from the current one.
	 */
	private void ensureVisibility(View v, int desiredVisibility) {
		if (v != null) {
			if (v.getVisibility() != desiredVisibility) {
				v.setVisibility(desiredVisibility);
			}			
		}
	}

	/**
	 * No action when ad data finishes downloading.
	 */
	@Override
	public void onAdDownloadComplete(SmartAdServerAdView s) {
	}

	/**
	 * Download failures are ignored; the banner keeps whatever visibility it had.
	 */
	@Override
	public void onAdDownloadFailed(SmartAdServerAdView s) {
	}

	/**
	 * Only the footer view reacts: its image arrival makes it visible and writes a line through
	 * ServerLog; header, portrait footer and interstitial images are ignored here.
	 */
	@Override
	public void onAdImageDownloadComplete(SmartAdServerAdView s,
			boolean isEndlessLoop) {

		if (s == mAdBannerViewFooter) {
			mAdBannerViewFooter.setVisibility(View.VISIBLE);
			String logMessage = "onAdImageDownloadComplete";
			ServerLog.getInstance(s.getContext()).write(logMessage);
		} 		
	}

	/**
	 * Image failures are ignored for every view.
	 */
	@Override
	public void onAdImageDownloadFailed(SmartAdServerAdView s,
			boolean isEndlessLoop) {
	}

	/**
	 * Keys are URLs in "internal.*" form; filled only by the constructor and read by
	 * bHandledCustomURL.
	 */
	private Hashtable<String, Integer[]> mSmartURLToScreens;

	/**
	 * Returns true whenever the URL, after prefix stripping, is in the table, even when the
	 * activity is not a MedicineActivity and no navigation happens; null or unknown URLs return
	 * false.
	 */
	public boolean bHandledCustomURL (Activity activity, String url) {

		boolean result = false;

		boolean bAtMedicineActivity = activity instanceof MedicineActivity;

		if (url != null) {
			if (url.startsWith("http://intern"))
				url = url.substring(7); // leave only "internal.*"

			Integer[] map = mSmartURLToScreens.get(url);
			if (map != null) {
				// Holds at most the child and previous-screen parameters for the menu handler.
				HashMap<String, Object> hmData = new HashMap<String, Object>(2);
				hmData.put("GLOBAL_KEY_AD_PARAM_CHILD", map[1]);
				if (map.length >= 3)
					hmData.put("GLOBAL_KEY_AD_PARAM_PREVIOUS", map[2]);

				if (bAtMedicineActivity) {
					MedicineActivity act = (MedicineActivity)activity;
					// Bottom panel shown, and on small screens the top layout too, before
					// switching to the target menu item.
					act.showBottomPanel();
					if (!MedicineActivity.is_large_screen)
						act.getLinearLayoutTop().setVisibility(View.VISIBLE);

					// Element 0 of the entry is the menu item type to open.
					act.handleMenuItemSelection(map[0], hmData);
					result = true;
				} else {
					// A known URL outside MedicineActivity still counts as handled, with no
					// navigation.
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Ad click callback: forwards the click string to bHandledCustomURL and ignores its result.
	 */
	@Override
	public void onClick(SmartAdServerAdView adserverView, String cilckString) {
		// The cast assumes the ad view was created with an Activity context.
		Activity activity = (Activity) adserverView.getContext();
		bHandledCustomURL(activity,cilckString);
	}


}
