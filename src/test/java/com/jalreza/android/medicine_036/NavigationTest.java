/*
 * Robolectric tests of the bottom navigation bar, the large-screen side menu, the impressum page
 * and the tour. Bar contents are read back as the integer tags of the five NaviItem views, so bar
 * checks compare arrays of item types; before any edit the bar holds 1, 2, 4, 5, 13. Bar edits
 * happen in the main menu's edit mode, opened with topBarBtnGreen, through synthetic touches:
 * dragTile sends DOWN and MOVE, and each test sends UP itself so it can inspect the drag before
 * the drop. Tests that call restart check that a change was stored, not just drawn.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.ImpressumView;
import com.jalreza.android.medicine_036.views.StartActivity;
import com.jalreza.android.medicine_036.views.TourActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class NavigationTest extends AppTest {

	/**
	 * Returns the five bar slots from left to right; an untagged slot counts as 0, so an empty
	 * slot never fails on unboxing.
	 */
	private static int[] naviTypes(MedicineActivity a) {
		final int ids[] = { R.id.NaviItem1, R.id.NaviItem2, R.id.NaviItem3, R.id.NaviItem4, R.id.NaviItem5 };
		final int types[] = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			final Object tag = a.findViewById(ids[i]).getTag();
			types[i] = tag == null ? 0 : (Integer) tag;
		}
		return types;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both the current uptime; the trailing 0 is the meta state.
		final long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the icon of a main-menu tile in edit mode down to a fifth of the bottom panel. */
	private static ImageView dragTile(MedicineActivity a, int buttonId, float column) {
		// Worked x: a 500-pixel-wide frame and column 2 give 500 * 2.5 / 5 = 250, the centre of
		// the third fifth; column is zero-based, so 4 means the fifth slot. y is 10 pixels below
		// the frame's bottom edge on screen, where the bottom panel lies.
		final View frame = a.findViewById(R.id.frameLayoutAll);
		final int loc[] = new int[2];
		frame.getLocationOnScreen(loc);
		final float x = frame.getWidth() * (column + 0.5f) / 5;
		final float y = loc[1] + frame.getHeight() + 10;
		final ImageView icon = (ImageView) a.findViewById(buttonId).findViewById(R.id.MainMenuButtonImageView);
		// DOWN at the icon's own origin starts the drag and MOVE carries it to the target; no UP
		// is sent here, so the caller decides when to drop.
		touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
		touch(icon, MotionEvent.ACTION_MOVE, x, y);
		return icon;
	}

	@Test
	public void aTileDraggedOntoSlotTwoStaysOnTheBarAcrossStarts() {
		MedicineActivity a = startAtMenu();
		a.findViewById(R.id.topBarBtnGreen).performClick();
		idle();
		// Buscar médico (12) sits in slot 10 of the menu
		final ImageView icon = dragTile(a, R.id.MainMenuButton11, 2);
		// While the finger is still down, the dragged icon keeps the tile's drawable; after the
		// drop, slot index 2 holds type 12 in place of 4.
		assertEquals(R.drawable.main_menu_icon_green_arztsuche, shadowOf(icon.getDrawable()).getCreatedFromResId());
		touch(icon, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(12, naviTypes(a)[2]);

		a = restart();
		// The bar is rebuilt from storage after restart, and only slot index 2 differs from the
		// starting bar.
		assertTrue(java.util.Arrays.equals(new int[] { 1, 2, 12, 5, 13 }, naviTypes(a)));
	}

	@Test
	public void aTileOnTheBarDroppedOnAnotherColumnSwapsPlacesAcrossStarts() {
		MedicineActivity a = startAtMenu();
		a.findViewById(R.id.topBarBtnGreen).performClick();
		idle();
		// Buscar (2) from column 1 onto Síntomas (4) in column 2
		touch(dragTile(a, R.id.MainMenuButton2, 2), MotionEvent.ACTION_UP, 0, 0);
		assertTrue(java.util.Arrays.equals(new int[] { 1, 4, 2, 5, 13 }, naviTypes(a)));
		// The stored order lists id:barPosition pairs with one-based positions; type 13 has no row
		// with barPosition above 0, so only four pairs come back.
		final android.database.Cursor c = a.getDB().executeQuery("SELECT id, barPosition FROM menu_val WHERE barPosition > 0 ORDER BY barPosition");
		String positions = "";
		while (c.moveToNext()) {
			positions += c.getInt(0) + ":" + c.getInt(1) + " ";
		}
		c.close();
		assertEquals("1:1 4:2 2:3 5:4 ", positions);

		a = restart();
		assertTrue(java.util.Arrays.equals(new int[] { 1, 4, 2, 5, 13 }, naviTypes(a)));
	}

	@Test
	public void aDropOnTheFifthColumnChangesNothing() {
		final MedicineActivity a = startAtMenu();
		a.findViewById(R.id.topBarBtnGreen).performClick();
		idle();
		// Column 4 is the fifth slot; a drop there leaves the starting bar as it was.
		touch(dragTile(a, R.id.MainMenuButton11, 4), MotionEvent.ACTION_UP, 0, 0);
		assertTrue(java.util.Arrays.equals(new int[] { 1, 2, 4, 5, 13 }, naviTypes(a)));
	}

	/**
	 * Under the large-land qualifier the activity reports a large screen and hides
	 * MenuItemButton11, and a click moves the selected state from MenuItemButton1 to the clicked
	 * side-bar entry.
	 */
	@Test
	@Config(qualifiers = "large-land")
	public void onALargeScreenTheSideBarOpensTheSections() {
		final MedicineActivity a = startAtMenu();
		assertTrue(MedicineActivity.is_large_screen);
		assertEquals(View.GONE, a.findViewById(R.id.MenuItemButton11).getVisibility());
		a.findViewById(R.id.MenuItemButton5).performClick();
		idle();
		assertTrue(a.getMiddleView() instanceof KrankheitenView);
		assertTrue(a.findViewById(R.id.MenuItemButton5).isSelected());
		assertFalse(a.findViewById(R.id.MenuItemButton1).isSelected());
	}

	/**
	 * The impressum loads the Spanish asset page, and its button leaves the app through an
	 * ACTION_VIEW intent. Switching the toggle clears isTrackingEnabled, and the toggle is still
	 * unchecked after restart. The top-bar back button then returns to the start screen.
	 */
	@Test
	public void impressumShowsItsPageAndTheTrackingChoiceLasts() {
		MedicineActivity a = start();
		a.findViewById(R.id.buttonImpressum).performClick();
		assertTrue(a.getMiddleView() instanceof ImpressumView);
		assertEquals("file:///android_asset/impessum/impressum_esp.html",
				shadowOf((WebView) a.findViewById(R.id.impressumWebView)).getLastLoadedUrl());
		a.findViewById(R.id.btnImpressumEsp).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		a.findViewById(R.id.tbImpressumSwitcher).performClick();
		assertFalse(a.isTrackingEnabled);
		a = restart();
		a.findViewById(R.id.buttonImpressum).performClick();
		assertFalse(((ToggleButton) a.findViewById(R.id.tbImpressumSwitcher)).isChecked());

		a.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(a.getMiddleView() instanceof StartActivity);
	}

	@Test
	public void theTourPagesThroughItsImagesAndBackReturnsToTheStartScreen() {
		final MedicineActivity a = start();
		a.findViewById(R.id.buttonTour).performClick();
		idle();
		assertTrue(a.getMiddleView() instanceof TourActivity);
		final Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		// The tour has seven pages; selecting index 1 shows tour_02.
		assertEquals(7, gallery.getAdapter().getCount());
		// a swipe ends in the next page's selection
		gallery.setSelection(1);
		idle();
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(R.drawable.tour_02, shadowOf(((ImageView) gallery.getSelectedView()).getDrawable()).getCreatedFromResId());

		// Back is sent as a DOWN and UP pair, the way a hardware key arrives.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.getMiddleView() instanceof StartActivity);
	}
}
