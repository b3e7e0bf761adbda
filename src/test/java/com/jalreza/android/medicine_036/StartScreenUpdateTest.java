/*
 * Checks the start screen and the content update that runs at launch, against the content server
 * started by startServer(). Tests launch MedicineActivity and wait by polling either the tip view
 * or a table. They then read the local database through column(), which flattens a query to one
 * comma-joined string so a whole result set compares in one assertion. Topic ids, category ids and
 * titles in the update assertions are those the example content serves.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.MedDBUpdater;
import com.jalreza.android.medicine_036.views.StartActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartScreenUpdateTest extends AppTest {

	/**
	 * Joins the first column of every row with commas, e.g. rows "2" and "3" give "2,3". No rows
	 * give the empty string. A NULL value appears as "null", since getString returns null and
	 * StringBuilder appends that word. The cursor is closed before returning.
	 */
	private static String column(DbWork db, String sql) {
		final Cursor c = db.executeQuery(sql);
		final StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Polls at most 100 times, 100 ms apart, so for up to about 10 s, until the tip view is
	 * VISIBLE. On timeout it returns silently and the caller's assertion reports the failure.
	 */
	private static void waitForTip(MedicineActivity a) throws InterruptedException {
		for (int i = 0; i < 100 && a.findViewById(R.id.textViewTip).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	@Test
	public void coldStartShowsTheSplashThenTheStartScreen() throws Exception {
		final MedicineActivity a = start();
		assertTrue(a.getMiddleView() instanceof StartActivity);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutSplash).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.MainTemplateTop).getVisibility());

		// 2200 ms is past the splash's 2 s minimum with a margin. After idle() the splash layout
		// must be GONE and all five start buttons shown.
		Thread.sleep(2200);
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.linearLayoutSplash).getVisibility());
		for (int id : new int[] { R.id.buttonSymptome, R.id.buttonSymptome2, R.id.buttonMainMenu, R.id.buttonTour, R.id.buttonImpressum }) {
			assertTrue(a.findViewById(id).isShown());
		}
		// The main menu button replaces the middle view with MainMenuView and makes the bottom
		// template visible.
		a.findViewById(R.id.buttonMainMenu).performClick();
		assertTrue(a.getMiddleView() instanceof MainMenuView);
		assertEquals(View.VISIBLE, a.findViewById(R.id.MainTemplateBottom).getVisibility());
	}

	@Test
	public void theTipOfTheDayFromTheServerShows() throws Exception {
		startServer();
		final MedicineActivity a = start();
		waitForTip(a);
		assertEquals("Beba al menos dos litros de agua al día, más si hace calor o hace deporte.",
				text(a.findViewById(R.id.textViewTip)));
		assertTrue(a.findViewById(R.id.buttonTips).isEnabled());
	}

	@Test
	public void withTheServerDownTheLastTipShowsAndTheAppStaysUp() throws Exception {
		MedicineActivity a = start();
		// No server is started here, so the tip can only come from the database. Topic id -1, the
		// id the daily tip update writes in theTipIsStoredWithTodaysIsoDate, gets a glossary entry
		// whose HTML body must show without its tags after the restart.
		a.getDB().addTopic(-1, "Consejo del día", "", "2026-01-02", "");
		a.getDB().addGlossary(-1, "Duerma", "", "Duerma", "<p>Duerma siete horas.</p>");
		a = restart();
		waitForTip(a);
		assertEquals("Duerma siete horas.", text(a.findViewById(R.id.textViewTip)));
		// isFinishing() being false shows the activity did not close itself with no server
		// reachable.
		assertFalse(a.isFinishing());
	}

	@Test
	public void theUpdateFilesTopicsWithTheirChaptersUnderTheirCategories() throws Exception {
		startServer();
		final DbWork db = start().getDB();
		// Rows in gallery_image are awaited before the other tables are read. Each topic's
		// categories are compared as sorted type ids, so the order in which they were stored does
		// not matter.
		waitForRows(db, "SELECT * FROM gallery_image");
		assertEquals("¿Qué es el asma?,Tratamiento", column(db, "SELECT title FROM glossary WHERE topic=1001 ORDER BY id"));
		assertEquals("2,3", column(db, "SELECT type_id FROM article_categories WHERE topic_id=1001 ORDER BY type_id"));
		assertEquals("2,4", column(db, "SELECT type_id FROM article_categories WHERE topic_id=1002 ORDER BY type_id"));
		assertEquals("1", column(db, "SELECT type_id FROM article_categories WHERE topic_id=1003"));
		assertEquals("7", column(db, "SELECT type_id FROM article_categories WHERE topic_id=1005"));
		assertEquals("9,10,15", column(db, "SELECT type_id FROM article_categories WHERE topic_id=1006 ORDER BY type_id"));
		// the gallery that the Asma chapter shows
		assertEquals("Inhaladores", column(db, "SELECT title FROM gallery WHERE id=501"));
		assertEquals(2, count(db, "SELECT * FROM gallery_image WHERE gallery_id=501"));
	}

	@Test
	public void theVideoUpdateStoresVideosAndTheirCategories() throws Exception {
		startServer();
		final DbWork db = start().getDB();
		waitForRows(db, "SELECT * FROM video_to_vcategory");
		assertEquals("Deporte,Alimentación", column(db, "SELECT name FROM vcategory ORDER BY id"));
		assertEquals("http://go.medportal-de.example/videos/yoga.mp4", column(db, "SELECT video_url FROM video WHERE id=21"));
		assertEquals("21", column(db, "SELECT video_id FROM video_to_vcategory WHERE vcategory_id=7"));
	}

	@Test
	public void theTipIsStoredWithTodaysIsoDate() throws Exception {
		startServer();
		final MedicineActivity a = start();
		// doDailyTipUpdate must report success, and the tip topic's last_update must equal today's
		// date formatted as yyyy-MM-dd.
		assertTrue(new MedDBUpdater(a).doDailyTipUpdate(a.getDB()));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				column(a.getDB(), "SELECT last_update FROM topics WHERE id=-1"));
	}

	@Test
	public void aTopicSentAgainIsUpdatedNotDuplicatedOnlyWhenItsPubDateIsNewer() throws Exception {
		startServer();
		final MedicineActivity a = start();
		final DbWork db = a.getDB();
		// The launch update must be over first, or it could overwrite the edits below.
		awaitContentUpdate();
		// 1001 stored before its pubDate, 1002 on it
		db.executeDDL("UPDATE topics SET title='Asma (antes)', last_update='2026-12-01' WHERE id=1001");
		db.executeDDL("DELETE FROM glossary WHERE topic=1001 AND title='Tratamiento'");
		db.executeDDL("UPDATE topics SET title='Varicela (antes)' WHERE id=1002");
		final String varicela = column(db, "SELECT id FROM glossary WHERE topic=1002");
		// Expected: 1001 is rewritten with its title, both chapters and exactly two category rows,
		// and its last_update becomes the pubDate. 1002 is skipped, so it keeps the edited title
		// and the same glossary row id, showing it was not deleted and re-inserted.
		new MedDBUpdater(a).doUpdate(db);
		assertEquals("Asma", column(db, "SELECT title FROM topics WHERE id=1001"));
		assertEquals("¿Qué es el asma?,Tratamiento", column(db, "SELECT title FROM glossary WHERE topic=1001 ORDER BY id"));
		assertEquals(2, count(db, "SELECT * FROM article_categories WHERE topic_id=1001"));
		assertEquals("2026-12-07", column(db, "SELECT last_update FROM topics WHERE id=1001"));
		assertEquals("Varicela (antes)", column(db, "SELECT title FROM topics WHERE id=1002"));
		assertEquals(varicela, column(db, "SELECT id FROM glossary WHERE topic=1002"));
	}
}
