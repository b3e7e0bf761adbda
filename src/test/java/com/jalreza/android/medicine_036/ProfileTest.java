/*
 * Robolectric tests of My profile: favourites, emergency data (own data, allergies, contacts) and
 * first aid. Every screen is reached by clicks from the main menu, with idle() after navigation so
 * pending work runs before the next lookup, and screens are identified by the class of
 * getMiddleView(). Values typed into DataInputScreen are saved with buttonGoBack and checked on
 * the owning screen, sometimes after a restart to show they were stored. Deleting from a list or
 * table takes two clicks: the row's delete icon reveals buttonRealDelete, which removes the row.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.profile.FavoritenView;
import com.jalreza.android.medicine_036.views.profile.NotfalldatenView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ProfileTest extends AppTest {

	/** My profile from the main menu, which the bottom panel's last item opens. */
	private static void openProfile(MedicineActivity a) {
		// NaviItem5 brings up the main menu; the image of tile 3 then opens My profile.
		a.findViewById(R.id.NaviItem5).performClick();
		idle();
		a.findViewById(R.id.MainMenuButton3).findViewById(R.id.MainMenuBtnLLImage).performClick();
		idle();
	}

	/** Favoritos from My profile: its list of bookmarks. */
	private static ListView openFavourites(MedicineActivity a) {
		openProfile(a);
		a.findViewById(R.id.linearLayoutFav).performClick();
		idle();
		// In this screen, listViewTests is the id of the favourites list.
		return (ListView) a.findViewById(R.id.listViewTests);
	}

	private static MedicineActivity openEmergencyData(MedicineActivity a) {
		openProfile(a);
		a.findViewById(R.id.linearLayoutNotfalldaten).performClick();
		idle();
		return a;
	}

	private static void type(MedicineActivity a, int rowId, String text) {
		((EditText) a.findViewById(rowId).findViewById(R.id.inputText)).setText(text);
	}

	/** Drags a wheel up by whole items, as a finger does. */
	private static void dragWheelUp(View wheel, int items) {
		// Worked: at density 1 with items 2, the finger moves from y 100 to 100 - 72 - 1 = 27; the
		// extra pixel carries the drag just past the last whole item.
		final float step = 36 * wheel.getResources().getDisplayMetrics().density;
		final long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 - items * step - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100 - items * step - 1, 0));
	}

	private static void back(MedicineActivity a) {
		// DOWN and UP together make one back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Mis datos through the data-input screen: the blood group comes from the wheel. */
	private static void enterMyData(MedicineActivity a) {
		a.findViewById(R.id.tableNotfallMeine).performClick();
		idle();
		assertTrue(a.getMiddleView() instanceof DataInputScreen);
		type(a, R.id.row0, "García");
		type(a, R.id.row1, "Lucía");
		// Focusing row 2 shows wheel1, so the blood group is set by dragging two items; the
		// restart test reads that back as A+.
		a.findViewById(R.id.row2).findViewById(R.id.inputText).requestFocus();
		assertEquals(View.VISIBLE, a.findViewById(R.id.wheel1).getVisibility());
		dragWheelUp(a.findViewById(R.id.wheel1), 2);
		a.findViewById(R.id.buttonGoBack).performClick();
		idle();
	}

	/**
	 * These clicks take effect without idling: favourites, top-bar back to the profile, then
	 * emergency data.
	 */
	@Test
	public void theProfileEntriesOpenTheirScreens() {
		final MedicineActivity a = startAtMenu();
		openProfile(a);
		assertTrue(a.getMiddleView() instanceof MeinProfilView);
		a.findViewById(R.id.linearLayoutFav).performClick();
		assertTrue(a.getMiddleView() instanceof FavoritenView);
		a.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(a.getMiddleView() instanceof MeinProfilView);
		a.findViewById(R.id.linearLayoutNotfalldaten).performClick();
		assertTrue(a.getMiddleView() instanceof NotfalldatenView);
	}

	@Test
	public void aBookmarkShowsInTheFavouritesOpensItsChapterAndIsDeleted() {
		final MedicineActivity a = startAtMenu();
		// 101 is the topic id later passed to showArticleView; its chapters are Causas and
		// Tratamiento.
		addTopic(a, 101, "Asma", new String[] { "Causas", "Tratamiento" }, 2);
		a.showArticleView(101);
		// A bookmark made from the article view is listed with the topic on its first line and its
		// chapter after a comma on its second.
		a.findViewById(R.id.ArticleViewImageViewBookmarks).performClick();

		final ListView list = openFavourites(a);
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("Asma", text(row.findViewById(R.id.firstLine)));
		assertTrue(text(row.findViewById(R.id.secondLine)).endsWith(", Causas"));
		// Clicking the row opens the article, with the topic as the top-bar label.
		list.performItemClick(row, 0, 0);
		assertTrue(a.getMiddleView() instanceof ArticleView);
		assertEquals("Asma", text(a.findViewById(R.id.topBarTextViewLabel)));

		// a second bookmark of the topic, on its other chapter, stays when the first goes
		a.getDB().executeDDL("INSERT INTO bookmarks (tid, gid) SELECT topic, id FROM glossary WHERE title='Tratamiento'");
		a.findViewById(R.id.topBarBtnBack).performClick();
		// topBarBtnGreen switches the favourites list to edit mode, where rows show deleteIcon.
		a.findViewById(R.id.topBarBtnGreen).performClick();
		final ListView edited = (ListView) a.findViewById(R.id.listViewTests);
		final View editRow = edited.getAdapter().getView(0, null, edited);
		editRow.findViewById(R.id.deleteIcon).performClick();
		editRow.findViewById(R.id.buttonRealDelete).performClick();
		assertTrue(text(edited.getAdapter().getView(0, null, edited).findViewById(R.id.secondLine)).endsWith(", Tratamiento"));
		// Only the Tratamiento bookmark is left, and position 1 has no item.
		assertEquals(null, edited.getAdapter().getItem(1));
	}

	/**
	 * Article 1001 comes from the served content update; the bookmark must still resolve to its
	 * topic and chapter after restart runs the update again.
	 */
	@Test
	public void aBookmarkOfAServedArticleOutlivesTheNextStartsUpdate() throws Exception {
		startServer();
		MedicineActivity a = start();
		awaitContentUpdate();
		a.showArticleView(1001);
		a.findViewById(R.id.ArticleViewImageViewBookmarks).performClick();
		a = restart();
		awaitContentUpdate();
		a.findViewById(R.id.buttonMainMenu).performClick();

		final ListView list = openFavourites(a);
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("Asma", text(row.findViewById(R.id.firstLine)));
		assertTrue(text(row.findViewById(R.id.secondLine)).endsWith(", ¿Qué es el asma?"));
	}

	@Test
	public void myDataEnteredThroughTheInputScreenLastAcrossARestart() {
		MedicineActivity a = openEmergencyData(startAtMenu());
		enterMyData(a);
		assertTrue(a.getMiddleView() instanceof NotfalldatenView);
		assertEquals("García", text(a.findViewById(R.id.tvNotfallMeineName)));

		// restart() returns a new activity, so the screen is reopened and its fields come from
		// storage.
		a = openEmergencyData(restart());
		assertEquals("García", text(a.findViewById(R.id.tvNotfallMeineName)));
		assertEquals("Lucía", text(a.findViewById(R.id.tvNotfallMeineVorname)));
		assertEquals("A+", text(a.findViewById(R.id.tvNotfallMeineBlut)));
	}

	@Test
	public void backFromTheInputScreenKeepsTheEarlierValues() {
		final MedicineActivity a = openEmergencyData(startAtMenu());
		enterMyData(a);
		a.findViewById(R.id.tableNotfallMeine).performClick();
		idle();
		// Back leaves the input screen without buttonGoBack, and the earlier name and blood group
		// stay as they were.
		back(a);
		assertTrue(a.getMiddleView() instanceof NotfalldatenView);
		assertEquals("García", text(a.findViewById(R.id.tvNotfallMeineName)));
		assertEquals("A+", text(a.findViewById(R.id.tvNotfallMeineBlut)));
	}

	@Test
	public void anAllergyIsAddedAndDeleted() {
		final MedicineActivity a = openEmergencyData(startAtMenu());
		TableLayout allergies = (TableLayout) a.findViewById(R.id.tableNotfallAllergien);
		// Child 0 of the table is the add row; it opens a single-line input.
		allergies.getChildAt(0).performClick();
		idle();
		((EditText) a.findViewById(R.id.inputDataSingleLine)).setText("Polen");
		a.findViewById(R.id.buttonGoBack).performClick();
		idle();

		allergies = (TableLayout) a.findViewById(R.id.tableNotfallAllergien);
		// the add row, a separator and the allergy
		assertEquals(3, allergies.getChildCount());
		final View row = allergies.getChildAt(2);
		assertEquals("Polen", text(row.findViewById(R.id.tvTableRow)));
		// imageView1 is the row's delete icon; after the real delete, only the add row is left.
		row.findViewById(R.id.imageView1).performClick();
		row.findViewById(R.id.buttonRealDelete).performClick();
		assertEquals(1, allergies.getChildCount());
	}

	@Test
	public void aDeleteButtonClosedByItsIconStaysClosedWhenAnotherRowsOpens() {
		final MedicineActivity a = openEmergencyData(startAtMenu());
		// Each allergy is added through child 0, the add row.
		for (String allergy : new String[] { "Polen", "Penicilina" }) {
			((TableLayout) a.findViewById(R.id.tableNotfallAllergien)).getChildAt(0).performClick();
			idle();
			((EditText) a.findViewById(R.id.inputDataSingleLine)).setText(allergy);
			a.findViewById(R.id.buttonGoBack).performClick();
			idle();
		}
		final TableLayout allergies = (TableLayout) a.findViewById(R.id.tableNotfallAllergien);
		// With separators between the rows, children 2 and 4 are the two allergy rows.
		assertAClosedDeleteButtonStaysClosed(allergies.getChildAt(2), allergies.getChildAt(4), R.id.imageView1);
	}

	@Test
	public void theContactsCallButtonDialsTheNumber() {
		final MedicineActivity a = openEmergencyData(startAtMenu());
		// The contact's third row is the phone number that the call button dials.
		a.findViewById(R.id.tableNotfallKontakt).performClick();
		idle();
		type(a, R.id.row0, "García");
		type(a, R.id.row1, "Pedro");
		type(a, R.id.row2, "600123456");
		a.findViewById(R.id.buttonGoBack).performClick();
		idle();

		// The call button dials the stored number with ACTION_CALL and a tel: URI.
		a.findViewById(R.id.btnNotfallCall).performClick();
		final Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:600123456", call.getDataString());
	}

	@Test
	public void firstAidListsItsTopicsAndItsNumbersAndDials() {
		// Main-menu tile 9 opens first aid; topic 2002, added here, appears among the other
		// topics.
		final MedicineActivity a = startAtMenu();
		addTopic(a, 2002, "Atragantamiento", new String[] { "Qué hacer" });
		a.findViewById(R.id.MainMenuButton9).findViewById(R.id.MainMenuBtnLLImage).performClick();
		idle();
		final ListView topics = (ListView) a.findViewById(R.id.TableViewListResults);
		// The list puts an initial-letter header before each group of topics, so position 1 is
		// Atragantamiento.
		assertEquals(Arrays.asList("A", "Atragantamiento", "H", "Hemorragias", "Q", "Quemaduras"), rows(topics));
		topics.performItemClick(null, 1, 0);
		assertTrue(a.getMiddleView() instanceof ArticleView);
		// First-aid articles hide the bookmark icon.
		assertEquals(View.GONE, a.findViewById(R.id.ArticleViewImageViewBookmarks).getVisibility());

		a.findViewById(R.id.topBarBtnBack).performClick();
		// btnTab1 switches to the emergency numbers; the first row is España, and its dialog's
		// btWahlen calls 112.
		a.findViewById(R.id.btnTab1).performClick();
		final ListView numbers = (ListView) a.findViewById(R.id.contentNotruf);
		assertEquals("España", rows(numbers).get(0));
		numbers.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btWahlen).performClick();
		final Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:112", call.getDataString());
	}
}
