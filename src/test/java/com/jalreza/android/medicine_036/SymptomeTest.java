/*
 * Drives the symptom finder: a body figure whose touch points open a body part's overview, buttons
 * that rotate it and switch to the female figure, and three list tabs. openSymptome() seeds three
 * topics whose category sets decide where each one appears. later() advances the main looper's
 * clock so that delayed steps run without real waiting.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.ArticleView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class SymptomeTest extends AppTest {

	/** Symptome from the start screen, with a chest and a back topic and one in each list. */
	private MedicineActivity openSymptome() {
		// Category 9 is shared by all three topics and fills the first tab. Category 10 is only
		// Tos's (second tab) and 11 only Eccema's (third tab). 12 + 3 belongs only to Tos, which
		// the chest lists, and 12 + 5 only to Lumbago, which the back lists.
		final MedicineActivity a = start();
		addTopic(a, 301, "Tos", new String[] { "Causas" }, 9, 10, 12 + 3);
		addTopic(a, 302, "Lumbago", new String[] { "Causas" }, 9, 12 + 5);
		addTopic(a, 303, "Eccema", new String[] { "Causas" }, 9, 11);
		a.findViewById(R.id.buttonSymptome).performClick();
		idle();
		return a;
	}

	private static void later(long millis) {
		// idleFor moves the main looper's clock forward by the given time and runs every task that
		// falls due, so a delay posted by the app passes at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Touches the figure at a point given in percent of its size, down and up. */
	private static void touchFigure(MedicineActivity a, float xPercent, float yPercent) {
		final View figure = a.findViewById(R.id.imageViewVideoSplash);
		// Percent converts to view pixels, e.g. 50 % of a 300 px wide figure gives x = 150.
		// Coordinates are relative to the figure, as dispatchTouchEvent on that view expects.
		final float x = figure.getWidth() * xPercent / 100;
		final float y = figure.getHeight() * yPercent / 100;
		final long now = SystemClock.uptimeMillis();
		// DOWN and UP at the same time and point make a tap. The following 1100 ms let anything
		// the app posts with a delay after the touch run.
		figure.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		figure.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		later(1100);
	}

	private static int figureFrame(MedicineActivity a) {
		// Robolectric's shadow records the resource the current drawable was loaded from, so the
		// frame shown can be compared with an R.drawable id.
		return shadowOf(((ImageView) a.findViewById(R.id.imageViewVideoSplash)).getDrawable()).getCreatedFromResId();
	}

	private static ListView table(MedicineActivity a) {
		return (ListView) a.findViewById(R.id.TableViewListResults);
	}

	@Test
	public void aTouchOnTheChestOpensItsOverviewWithItsArticles() {
		final MedicineActivity a = openSymptome();
		assertTrue(a.getMiddleView() instanceof SymptomeView);
		assertEquals(R.drawable.symptome_ml_00, figureFrame(a));

		touchFigure(a, 50, 22);
		assertTrue(a.getMiddleView() instanceof SymptomeOverviewView);
		assertEquals("Pecho", text(a.findViewById(R.id.topBarTextViewLabel)));
		// Result lists put a letter header row before the topics starting with it, hence "T"
		// before "Tos".
		assertEquals(Arrays.asList("T", "Tos"), rows(table(a)));
	}

	@Test
	public void rotatedAndSwitchedTheFigureShowsTheOtherFramesAndItsBackParts() {
		final MedicineActivity a = openSymptome();
		a.findViewById(R.id.anatomy_btn_rotate).performClick();
		// 700 ms let the rotation's delayed frame changes run out. The switch afterwards takes
		// effect at once and keeps the rotated 10 frame, changing only ml to fm.
		later(700);
		assertEquals(R.drawable.symptome_ml_10, figureFrame(a));
		a.findViewById(R.id.anatomy_btn_switch).performClick();
		assertEquals(R.drawable.symptome_fm_10, figureFrame(a));

		touchFigure(a, 50, 25);
		assertEquals("Espalda", text(a.findViewById(R.id.topBarTextViewLabel)));
		assertEquals(Arrays.asList("L", "Lumbago"), rows(table(a)));

		// Back finds the figure as it was: female, from behind
		a.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(a.getMiddleView() instanceof SymptomeView);
		assertEquals(R.drawable.symptome_fm_10, figureFrame(a));
	}

	@Test
	public void eachListTabShowsItsTopicsAndBackFromAnArticleReturnsToTheTab() {
		final MedicineActivity a = openSymptome();
		a.findViewById(R.id.btnSympt1).performClick();
		idle();
		assertEquals(Arrays.asList("E", "Eccema", "L", "Lumbago", "T", "Tos"), rows(table(a)));
		a.findViewById(R.id.btnSympt2).performClick();
		idle();
		assertEquals(Arrays.asList("T", "Tos"), rows(table(a)));
		a.findViewById(R.id.btnSympt3).performClick();
		idle();
		assertEquals(Arrays.asList("E", "Eccema"), rows(table(a)));

		// Position 1, not 0, because row 0 is the "E" header.
		table(a).performItemClick(null, 1, 0);
		assertTrue(a.getMiddleView() instanceof ArticleView);
		assertEquals("Eccema", text(a.findViewById(R.id.topBarTextViewLabel)));
		a.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(a.getMiddleView() instanceof SymptomeView);
		// The tab's list layout is visible again and still holds the third tab's results.
		assertEquals(View.VISIBLE, a.findViewById(R.id.include1).getVisibility());
		assertEquals(Arrays.asList("E", "Eccema"), rows(table(a)));
	}

	@Test
	public void aTouchOutsideEveryPartOpensNothing() {
		final MedicineActivity a = openSymptome();
		// A point 3 % across and 97 % down lies in no body part, so the figure keeps its first
		// frame and no view opens.
		touchFigure(a, 3, 97);
		assertTrue(a.getMiddleView() instanceof SymptomeView);
		assertEquals(R.drawable.symptome_ml_00, figureFrame(a));
	}
}
