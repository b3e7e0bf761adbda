/*
 * Exercises the article screens end to end. Topics are written straight into the database, then
 * opened from menu tiles, tabs and search, or by a direct showArticleView call. Assertions read
 * the list rows, the top bar label, the bookmarks table and the HTML handed to a chapter's
 * WebView. The private helpers find the results table, click a row the way the list would, and
 * fetch the first chapter's page.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.ArticleViewGallery;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import org.junit.Test;

import java.util.Arrays;

public class ArticleTest extends AppTest {

	private static void openTile(MedicineActivity a, int buttonId) {
		// The tile reacts on its image layout, not on the tile view itself.
		a.findViewById(buttonId).findViewById(R.id.MainMenuBtnLLImage).performClick();
		idle();
	}

	private static ListView table(MedicineActivity a) {
		return (ListView) a.findViewById(R.id.TableViewListResults);
	}

	private static void clickRow(ListView list, int position) {
		// A freshly built row view is passed to performItemClick, which calls the list's item
		// listener with that position, as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	private static WebView firstPage(MedicineActivity a) {
		// The cast relies on child 1 of the content layout being the first chapter's WebView.
		return (WebView) ((LinearLayout) a.findViewById(R.id.ArticleViewLlContent)).getChildAt(1);
	}

	private static String page(WebView wv) {
		// This is the last HTML given to loadDataWithBaseURL, which is what the page shows.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** Enfermedades with Asma (A-Z, frequent), Bronquitis (A-Z) and Varicela (children). */
	private MedicineActivity startWithDiseases() {
		final MedicineActivity a = startAtMenu();
		addTopic(a, 102, "Bronquitis", new String[] { "Causas" }, 2);
		addTopic(a, 103, "Varicela", new String[] { "Causas" }, 4);
		// Asma is inserted last yet must list first, so the A-Z rows are sorted rather than kept
		// in insert order.
		addTopic(a, 101, "Asma", new String[] { "Causas", "Diagnóstico médico" }, 2, 3);
		// This internal link to topic 102 is what the link tests follow to Bronquitis.
		a.getDB().executeDDL("UPDATE glossary SET description=? WHERE topic=101 AND title='Causas'",
				new Object[] { "<p>Se parece a la <ilink id=\"102\" >bronquitis</ilink> en la tos.</p>" });
		openTile(a, R.id.MainMenuButton5);
		return a;
	}

	@Test
	public void diseaseTabsListTheirTopicsAndTheFilterNarrowsThem() {
		final MedicineActivity a = startWithDiseases();
		assertTrue(a.getMiddleView() instanceof KrankheitenView);
		// Each letter heading is a row of its own, placed before its topics. Varicela, with type 4
		// only, is missing from this tab.
		assertEquals(Arrays.asList("A", "Asma", "B", "Bronquitis"), rows(table(a)));

		a.findViewById(R.id.btnKinder).performClick();
		idle();
		assertEquals(Arrays.asList("V", "Varicela"), rows(table(a)));

		a.findViewById(R.id.btnAZ).performClick();
		((EditText) a.findViewById(R.id.TableViewEditFilter)).setText("bron");
		idle();
		assertEquals(Arrays.asList("B", "Bronquitis"), rows(table(a)));

		((EditText) a.findViewById(R.id.TableViewEditFilter)).setText("xyz");
		idle();
		// When nothing matches, not even a heading row is left.
		assertEquals(0, table(a).getAdapter().getCount());
	}

	@Test
	public void tapOpensTheArticleWithItsChaptersAndBackReturnsToTheList() {
		final MedicineActivity a = startWithDiseases();
		// Position 1 is Asma, because position 0 is the heading "A".
		clickRow(table(a), 1);

		assertTrue(a.getMiddleView() instanceof ArticleView);
		assertEquals("Asma", text(a.findViewById(R.id.topBarTextViewLabel)));
		assertEquals(2, ((ListView) a.findViewById(R.id.listViewArticlesContent)).getAdapter().getCount());
		assertTrue(page(firstPage(a)).contains("href=\"http://102\""));

		a.findViewById(R.id.topBarBtnBack).performClick();
		idle();
		assertTrue(a.getMiddleView() instanceof KrankheitenView);
		assertEquals(Arrays.asList("A", "Asma", "B", "Bronquitis"), rows(table(a)));
	}

	@Test
	public void bookmarkToggleStoresAndClearsTheBookmark() {
		final MedicineActivity a = startWithDiseases();
		clickRow(table(a), 1);
		final View bookmark = a.findViewById(R.id.ArticleViewImageViewBookmarks);

		// The first click stores a bookmark for the topic and the chapter shown. The join reads it
		// back as topic 101 and chapter Causas.
		bookmark.performClick();
		Cursor c = a.getDB().executeQuery("SELECT b.tid, g.title FROM bookmarks b JOIN glossary g ON g.id = b.gid");
		assertTrue(c.moveToFirst());
		assertEquals(101, c.getInt(0));
		assertEquals("Causas", c.getString(1));
		c.close();

		// The second click on the same icon removes that row, leaving the table empty.
		bookmark.performClick();
		c = a.getDB().executeQuery("SELECT * FROM bookmarks");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void fontSizeLastsAcrossARestart() throws Exception {
		MedicineActivity a = startWithDiseases();
		clickRow(table(a), 1);
		a.findViewById(R.id.ArticleViewImageViewFontAdjust).performClick();
		final SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekBar1);
		seekBar.setProgress(5);
		// setProgress alone does not end a drag, so the stop-tracking callback is called by hand.
		// Progress 5 gives 18px.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertTrue(page(firstPage(a)).contains("font-size:18px"));

		// a new process keeps nothing in memory
		final java.lang.reflect.Field instance = Settings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field forces a fresh Settings object, so 18px after the restart can
		// only come from what was saved.
		instance.set(null, null);
		a = restart();
		// The restarted app opens on its start screen, so the menu must be entered again.
		a.findViewById(R.id.buttonMainMenu).performClick();
		openTile(a, R.id.MainMenuButton5);
		clickRow(table(a), 1);
		assertTrue(page(firstPage(a)).contains("font-size:18px"));
	}

	@Test
	public void internalLinkOpensTheLinkedArticleAndBackReturnsToTheFirst() {
		final MedicineActivity a = startWithDiseases();
		clickRow(table(a), 1);
		final WebView wv = firstPage(a);
		// A true return means the app handled the link itself. The Bronquitis article is already
		// showing, without an idle().
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://102"));
		assertEquals("Bronquitis", text(a.findViewById(R.id.topBarTextViewLabel)));

		// Back returns to the Asma article rather than to the list.
		a.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(a.getMiddleView() instanceof ArticleView);
		assertEquals("Asma", text(a.findViewById(R.id.topBarTextViewLabel)));
	}

	@Test
	public void backSchoolTopicOpensPagedOnePagePerChapter() {
		final MedicineActivity a = startAtMenu();
		// Type 7 files the topic under the tab that btnFit2 selects.
		addTopic(a, 201, "Estiramientos", new String[] { "Cuello", "Hombros", "Lumbares" }, 7);
		openTile(a, R.id.MainMenuButton7);
		a.findViewById(R.id.btnFit2).performClick();
		idle();
		assertEquals(Arrays.asList("Estiramientos"), rows(table(a)));

		clickRow(table(a), 0);
		assertTrue(a.getMiddleView() instanceof ArticleViewGallery);
		// The gallery has one page per chapter and the indicator one child per chapter, which is 3
		// here.
		assertEquals(3, ((Gallery) a.findViewById(R.id.articleViewGallery)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.articleViewGalleryIndicatorLL)).getChildCount());
	}

	@Test
	public void theDeskTabListsTwoTopicsOfOneTitleWithoutTheirPrefixAndOpensThem() {
		final MedicineActivity a = startAtMenu();
		addTopic(a, 401, "Fit im Büro – Nacken", new String[] { "Ejercicio" }, 8);
		// Same title, different ids. The list drops the "Fit im Büro – " part and keeps both rows.
		addTopic(a, 402, "Fit im Büro – Nacken", new String[] { "Ejercicio" }, 8);
		openTile(a, R.id.MainMenuButton7);
		a.findViewById(R.id.btnFit3).performClick();
		idle();
		assertEquals(Arrays.asList("Nacken", "Nacken"), rows(table(a)));
		// The second same-titled row opens an article too, so the duplicates stay distinct
		// entries.
		clickRow(table(a), 1);
		assertTrue(a.getMiddleView() instanceof ArticleView);
	}

	@Test
	public void searchFindsATopicByAChapterWordIgnoringAccentsAndOpensIt() {
		final MedicineActivity a = startWithDiseases();
		// a topic of another language's edition is not searched
		a.getDB().executeDDL("INSERT INTO topics (id, title, locale) VALUES (301, 'Diagnostico', 'de')");
		a.getDB().executeDDL("INSERT INTO glossary (topic, title, locale) VALUES (301, 'Ursachen', 'de')");
		a.findViewById(R.id.NaviItem2).performClick();
		assertTrue(a.getMiddleView() instanceof SearchView);
		((EditText) a.findViewById(R.id.editTextSearchFilter)).setText("diagnostico");
		a.findViewById(R.id.editBtnSearch).performClick();
		idle();
		final ListView results = (ListView) a.findViewById(R.id.listViewSearchResults);
		assertEquals(Arrays.asList("Asma", "Buscar en la web"), rows(results));

		clickRow(results, 0);
		assertTrue(a.getMiddleView() instanceof ArticleView);
		assertEquals("Asma", text(a.findViewById(R.id.topBarTextViewLabel)));
	}

	@Test
	public void webRowSendsTheQueryToTheBrowser() {
		final MedicineActivity a = startAtMenu();
		a.findViewById(R.id.NaviItem2).performClick();
		((EditText) a.findViewById(R.id.editTextSearchFilter)).setText("dolor de cabeza");
		a.findViewById(R.id.editBtnSearch).performClick();
		idle();
		final ListView results = (ListView) a.findViewById(R.id.listViewSearchResults);
		// When nothing is found, a message row comes first and the web row still follows.
		assertEquals(Arrays.asList("No se ha encontrado ningún resultado.", "Buscar en la web"), rows(results));

		// The click is on the row's textView1, not an item click. It starts an ACTION_VIEW intent
		// whose address carries the query with each space encoded as %20.
		results.getAdapter().getView(1, null, results).findViewById(R.id.textView1).performClick();
		final Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.health-portal.example/busqueda/?q=dolor%20de%20cabeza", browser.getDataString());
	}

	@Test
	public void anEmbeddedVideoLeavesTheSameDigitsInTheTextAlone() {
		final MedicineActivity a = startAtMenu();
		addTopic(a, 101, "Asma", new String[] { "Causas" }, 2);
		// The year in the text and the video's id param are both 2012. Handling the video tag must
		// leave the text's "2012" in place.
		a.getDB().executeDDL("UPDATE glossary SET description=? WHERE topic=101", new Object[] {
				"<p>Desde 2012 hay más casos.</p><onmeda_object type=\"video\"><param type=\"id\" >2012</param></onmeda_object>" });
		// showArticleView opens a topic by id directly, without going through any list.
		a.showArticleView(101);
		assertTrue(page(firstPage(a)).contains("Desde 2012 hay"));
	}

	/**
	 * The whole string is the chapter's name and text: a paragraph with a year in it, followed by
	 * a right-aligned relative image.
	 */
	private static final String IMAGE_CHAPTER = "<p>Copyright 2012: el texto de la derecha.</p><img src=\"pulmon.png\" align=\"right\" />";

	@Test
	public void onAPhoneAnImageIsCentredAndTheWordsOfTheTextStay() {
		final MedicineActivity a = startAtMenu();
		addTopic(a, 101, "Asma", new String[] { IMAGE_CHAPTER }, 2);
		a.showArticleView(101);
		final String page = page(firstPage(a));
		// On a normal screen the image's alignment becomes center, while the paragraph stays
		// intact.
		assertTrue(page, page.contains("<p>Copyright 2012") && page.contains("align=\"center\""));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "large-land")
	public void onALargeScreenAnImageIsFramedOnce() {
		final MedicineActivity a = startAtMenu();
		addTopic(a, 101, "Asma", new String[] { IMAGE_CHAPTER }, 2);
		a.showArticleView(101);
		final String page = page(firstPage(a));
		// On a large landscape screen the image is wrapped once in an immmg div right after the
		// paragraph, and its src is made absolute.
		assertTrue(page, page.contains("</p><div class=\"immmg\"><img src=\"http://img.medicine.example/pulmon.png\""));
	}

	@Test
	public void aTopicThatIsNotThereOpensNothing() {
		final MedicineActivity a = startAtMenu();
		final MiddleViewTemplate menu = a.getMiddleView();
		// No topic has id 999. The menu stays the middle view, no activity starts, and the main
		// layout is still in place.
		a.showArticleView(999);
		assertSame(menu, a.getMiddleView());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotNull(a.findViewById(R.id.frameLayoutAll));
	}
}
