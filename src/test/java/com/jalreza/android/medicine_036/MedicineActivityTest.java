/*
 * Checks the main menu and bottom bar that the app builds from its seeded database: tile labels
 * and the hidden last slot, the bar's item types, icons and highlight, a bar order that survives a
 * restart, the edit mode the green button enters, and Back finishing the app. Each test gets its
 * activity from startAtMenu() or restart().
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;

import org.junit.Test;

public class MedicineActivityTest extends AppTest {

	private static String label(MedicineActivity a, int buttonId) {
		// The label is the text view nested inside the tile whose id is given.
		return ((TextView) a.findViewById(buttonId).findViewById(R.id.MainMenuButtonTextView)).getText().toString();
	}

	@Test
	public void mainMenuShowsTheSeededTiles() {
		final MedicineActivity a = startAtMenu();
		assertTrue(a.getMiddleView() instanceof MainMenuView);
		assertEquals("Menú", ((TextView) a.findViewById(R.id.topBarTextViewLabel)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.topBarBtnBack).getVisibility());
		assertEquals("Editar", ((TextView) a.findViewById(R.id.topBarBtnGreen)).getText().toString());
		assertEquals("Inicio", label(a, R.id.MainMenuButton1));
		assertEquals("Vídeos", label(a, R.id.MainMenuButton10));
		// ids 11 and 12 swap slots, and the last slot (id 11) is hidden
		assertEquals("Buscar médico", label(a, R.id.MainMenuButton11));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.MainMenuButton12).getVisibility());
		assertEquals(11, a.findViewById(R.id.MainMenuButton12).findViewById(R.id.MainMenuBtnLLImage).getTag());
		// no ad on the menu page: the banner stays hidden
		assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());
	}

	@Test
	public void menuItemOfBottomPanelOpensMenu() {
		final MedicineActivity a = startAtMenu();
		final MiddleViewTemplate first = a.getMiddleView();

		a.findViewById(R.id.NaviItem5).performClick();
		assertNotSame(first, a.getMiddleView());
		assertTrue(a.getMiddleView() instanceof MainMenuView);
	}

	@Test
	public void bottomPanelShowsSeededItemsAndHighlightsTheCurrentOne() {
		final MedicineActivity a = startAtMenu();
		final int ids[] = { R.id.NaviItem1, R.id.NaviItem2, R.id.NaviItem3, R.id.NaviItem4, R.id.NaviItem5 };
		// Tags are item types, and 13 is the menu. Because the tests start on the menu, only that
		// last icon is active.
		final int types[] = { 1, 2, 4, 5, 13 };
		final int icons[] = { R.drawable.navi_icon_start_passive, R.drawable.navi_icon_suchen_passive,
				R.drawable.navi_icon_symptome_passive, R.drawable.navi_icon_krankheiten_passive,
				R.drawable.navi_icon_menu_active };
		for (int i = 0; i < ids.length; i++) {
			final View item = a.findViewById(ids[i]);
			assertEquals(types[i], item.getTag());
			// Only the fifth item, the menu, gets the active background.
			assertEquals(i == 4 ? R.drawable.navi_bg_active : R.drawable.navi_bg_passive,
					shadowOf(item.getBackground()).getCreatedFromResId());
			final ImageView icon = (ImageView) item.findViewById(R.id.NaviImageView);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void bottomPanelKeepsBarPositionsOfTheDatabaseAcrossStarts() {
		// The change goes into the database file, which restart() keeps and reads back.
		startAtMenu().getDB().setBottomMenuItemPosition(2, 0);

		// the second start finds the database file and keeps it
		final MedicineActivity a = restart();
		// The bar is read only after opening the main menu through its button.
		a.findViewById(R.id.buttonMainMenu).performClick();
		assertEquals(4, a.findViewById(R.id.NaviItem2).getTag());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.NaviItem4).getVisibility());
		assertEquals(13, a.findViewById(R.id.NaviItem5).getTag());
	}

	@Test
	public void topBarGreenButtonGoesToTheCurrentScreen() {
		final MedicineActivity a = startAtMenu();
		a.findViewById(R.id.topBarBtnGreen).performClick();
		// Edit mode relabels the green button "Listo" and the title "Editar barra".
		assertTrue(((MainMenuView) a.getMiddleView()).isInEditMode());
		assertEquals("Listo", ((TextView) a.findViewById(R.id.topBarBtnGreen)).getText().toString());
		assertEquals("Editar barra", ((TextView) a.findViewById(R.id.topBarTextViewLabel)).getText().toString());
	}

	@Test
	public void backKeyOnMainMenuFinishesTheApp() {
		final MedicineActivity a = startAtMenu();
		assertFalse(a.isFinishing());
		// Both halves of the key press are dispatched, and the activity must then be finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
