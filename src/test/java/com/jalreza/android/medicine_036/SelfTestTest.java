/*
 * Robolectric tests of the self-tests reached from main-menu tile 8, and of the BMI and calorie
 * screens. The field a holds the activity under test, and the lookup helpers search only the
 * question area linearLayoutTab1, where each answer view carries its number as its tag or inside
 * an Answer tag. Each answer tap moves on to the next question, so choose(1, 1) answers two
 * questions, and multi-choice questions need next(). Results are read from textViewResultTitle or,
 * for text pages, from the data last loaded into webViewResult. bodyValues stores body values in a
 * separate start, so a test opened afterwards finds them.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.profile.BMIView;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.TestView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SelfTestTest extends AppTest {

	/**
	 * Set by openTest or startAtMenu in each test; the helpers below read it.
	 */
	private MedicineActivity a;

	/** The test list from the main menu, and the test of one of its rows. */
	private void openTest(int row) {
		a = startAtMenu();
		a.findViewById(R.id.MainMenuButton8).findViewById(R.id.MainMenuBtnLLImage).performClick();
		final ListView list = (ListView) a.findViewById(R.id.listViewTests);
		// The row index selects the test; row 1 opens the BMI calculator instead of a TestView.
		list.performItemClick(null, row, 0);
		idle();
		assertTrue(a.getMiddleView() instanceof TestView);
	}

	private static void collect(View v, ArrayList<View> found, Class<?> kind, Object tag) {
		// Depth-first over v and its descendants. A null tag matches any view of the given kind;
		// otherwise the view's tag must equal it, or be an Answer whose number equals it.
		if (kind.isInstance(v) && (tag == null || tag.equals(v.getTag()) || (v.getTag() instanceof Answer
				&& tag.equals(((Answer) v.getTag()).number)))) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), found, kind, tag);
			}
		}
	}

	private View inQuestion(Class<?> kind, Object tag) {
		final ArrayList<View> found = new ArrayList<View>();
		collect(a.findViewById(R.id.linearLayoutTab1), found, kind, tag);
		// The first match in tree order, or null when there is none, which answerYesToTheEnd uses
		// to detect the end of a test.
		return found.isEmpty() ? null : found.get(0);
	}

	/** Taps the answers with these numbers, one question each (or all of a multi-choice one). */
	private void choose(int... numbers) {
		for (int number : numbers) {
			// Throws NullPointerException if no answer with that number is shown.
			inQuestion(View.class, number).performClick();
		}
	}

	private void next() {
		// The first Button in the question area is the one that moves a multi-choice question on.
		final View next = inQuestion(Button.class, null);
		next.performClick();
	}

	private String title() {
		return text(a.findViewById(R.id.textViewResultTitle));
	}

	private String page() {
		// The HTML passed to the last loadDataWithBaseURL call.
		return shadowOf((WebView) a.findViewById(R.id.webViewResult)).getLastLoadDataWithBaseURL().data;
	}

	private void bodyValues(int age, int weight, int height) {
		// Writes age, weight and height during a separate start and closes it, so the next
		// openTest begins with these values stored.
		startAtMenu().getDB().setBioparameterValue(0, age, 1, weight, 2, height);
		closeApp();
	}

	@Test
	public void theListShowsTheTestsAndRowOneOpensTheBmiCalculator() {
		a = startAtMenu();
		a.findViewById(R.id.MainMenuButton8).findViewById(R.id.MainMenuBtnLLImage).performClick();
		final ListView list = (ListView) a.findViewById(R.id.listViewTests);
		// Sixteen rows, with Caída del cabello first.
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("Caída del cabello", rows(list).get(0));
		list.performItemClick(null, 1, 0);
		assertTrue(a.getMiddleView() instanceof BMIView);
	}

	@Test
	public void hairLoss() {
		openTest(0);
		assertEquals("Caída del cabello", text(a.findViewById(R.id.topBarTextViewLabel)));
		choose(1, 1);
		assertEquals("Posible caída (2 puntos)", title());
	}

	@Test
	public void waistToHipWithTheValuesEnteredOnTheWheels() {
		openTest(2);
		inQuestion(View.class, null);
		a.findViewById(R.id.linearLayoutBioparamsSet).performClick();
		final View wheel = a.findViewById(R.id.wheelView);
		a.findViewById(R.id.linearLayoutBioParam1).performClick();
		assertEquals("Hombre", text(a.findViewById(R.id.textViewBioParamValue1)));
		a.findViewById(R.id.linearLayoutBioParam2).performClick();
		// The two drags move the wheel 90 - 40 and 100 - 40 items, and the ratio in the title,
		// 0.9, matches 90 / 100; parameter 1 already reads Hombre.
		drag(wheel, 90 - 40);
		a.findViewById(R.id.linearLayoutBioParam3).performClick();
		drag(wheel, 100 - 40);
		a.findViewById(R.id.topBarBtnGreen).performClick();
		a.findViewById(R.id.buttonNext).performClick();
		assertEquals("Índice cintura-cadera:   0.9", title());
		assertEquals("Medio", text(a.findViewById(R.id.textViewResultTitleWth)));
	}

	private static void drag(View wheel, int itemsUp) {
		// Worked: 50 items at density 1 move to -50 * 36 - 1 = -1801 pixels, just past the last
		// whole item.
		final float to = -itemsUp * 36 * wheel.getResources().getDisplayMetrics().density - 1;
		final long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void biologicalAge() {
		bodyValues(40, 70, 175);
		openTest(3);
		a.findViewById(R.id.buttonNext).performClick();
		choose(0, 0);
		// With age 40, weight 70 and height 175 stored, two first answers give 37 years and show
		// the result image.
		assertEquals("Su edad biológica: 37 años", title());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewResult).getVisibility());
	}

	@Test
	public void fitnessAsksWomenTheirOwnRunningTimes() {
		openTest(4);
		// The values are written after the test has opened, so the test is opened again from the
		// menu to read them.
		a.getDB().setBioparameterValue(5, 1, 0, 30, 3, 80);
		a.findViewById(R.id.NaviItem5).performClick();
		a.findViewById(R.id.MainMenuButton8).findViewById(R.id.MainMenuBtnLLImage).performClick();
		((ListView) a.findViewById(R.id.listViewTests)).performItemClick(null, 4, 0);
		a.findViewById(R.id.buttonNext).performClick();
		choose(2);
		// The asserted text is the running time that answer 2 offers under the values written
		// above.
		assertEquals("Menos de 16 minutos", text(((ViewGroup) inQuestion(View.class, 2)).getChildAt(0)));
		choose(2);
		assertEquals("Buena forma física (4 puntos)", title());
	}

	@Test
	public void mentalFitness() {
		openTest(5);
		choose(1, 1);
		assertEquals("Muy buena agilidad (2 puntos)", title());
	}

	@Test
	public void sleepDisorders() {
		openTest(6);
		// Answers 0 and 2 are ticked on the first question, and next() moves on.
		choose(0, 2);
		next();
		choose(1);
		assertEquals("Duerme mal (5 puntos)", title());
	}

	@Test
	public void sunProtectionInPregnancyAsksOneQuestion() {
		openTest(7);
		// Answer 8 ends the test after one question and shows the pregnancy page.
		choose(8);
		assertTrue(page().contains("En el embarazo"));
	}

	@Test
	public void alzheimer() {
		openTest(8);
		choose(1, 2);
		assertEquals("Algunos indicios (3 puntos)", title());
	}

	@Test
	public void burnout() {
		openTest(9);
		choose(0, 0);
		assertEquals("Sin riesgo (0 puntos)", title());
	}

	@Test
	public void heartWithANormalBmi() {
		bodyValues(40, 70, 175);
		openTest(10);
		a.findViewById(R.id.buttonNext).performClick();
		choose(1);
		assertEquals("Riesgo alto (3 puntos)", title());
	}

	@Test
	public void alcohol() {
		openTest(11);
		choose(0, 0);
		assertEquals("Riesgo bajo (0 puntos)", title());
	}

	@Test
	public void allergy() {
		openTest(12);
		choose(0, 1);
		next();
		choose(1);
		assertEquals("Riesgo alto (3 puntos)", title());
	}

	@Test
	public void diabetes() {
		openTest(13);
		choose(1, 1);
		assertEquals("Riesgo alto (3 puntos)", title());
	}

	/** Answers "yes" until the result shows; the number of questions asked. */
	private int answerYesToTheEnd() {
		// Starts at 1 because the caller has already answered the first question; the loop stops
		// when answer 1 is gone or the result title exists.
		int asked = 1;
		while (inQuestion(View.class, 1) != null && a.findViewById(R.id.textViewResultTitle) == null) {
			choose(1);
			asked++;
		}
		return asked;
	}

	@Test
	public void highBloodPressureForAManAndRepeatAsksAsManyQuestions() {
		openTest(14);
		choose(0);
		// Twelve questions, all but the first answered yes, give 11 points.
		assertEquals(12, answerYesToTheEnd());
		assertEquals("Riesgo alto (11 puntos)", title());

		// On the result screen, buttonNext starts the test again.
		a.findViewById(R.id.buttonNext).performClick();
		choose(0);
		assertEquals(12, answerYesToTheEnd());
		assertEquals("Riesgo alto (11 puntos)", title());

		// the first question answered again, after Back, leaves the test as long
		a.findViewById(R.id.buttonNext).performClick();
		choose(0);
		// Back after the first answer returns to that question, and answering it again must not
		// add a question.
		a.findViewById(R.id.topBarBtnBack).performClick();
		choose(0);
		assertEquals(12, answerYesToTheEnd());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void answersShowTheirTextAtSixteenDpOnADenseScreen() {
		openTest(6);
		// xhdpi has density 2, so 16 units become 32 px; the second child of an answer on question
		// two is 48 px, or 24 units.
		assertEquals(32f, answerText(0).getTextSize(), 0.1f);
		choose(0, 2);
		next();
		assertEquals(32f, answerText(1).getTextSize(), 0.1f);
		assertEquals(48f, ((android.widget.TextView) ((ViewGroup) inQuestion(View.class, 1)).getChildAt(1)).getTextSize(), 0.1f);
	}

	private android.widget.TextView answerText(int number) {
		return (android.widget.TextView) ((ViewGroup) inQuestion(View.class, number)).getChildAt(0);
	}

	@Test
	public void skinType() {
		openTest(15);
		choose(1, 2);
		assertEquals("Tipo de piel III-IV (3 puntos)", title());
	}

	@Test
	public void theCalorieCheckShowsTheMinutesForAFood() {
		a = startAtMenu();
		// The ad helper handles this custom URL by opening the calorie check.
		assertTrue(a.mSmartAdServerHelper.bHandledCustomURL(a, "http://internal.tests.kalorien.de"));
		final ListView foods = (ListView) a.findViewById(R.id.foodsWheelView);
		assertEquals(Arrays.asList("Manzana", "Plátano", "Chocolate (100 g)", "Refresco de cola (330 ml)"), rows(foods));
		// Chocolate, at position 2, gives 2 h 15 min for walking, the first activity.
		foods.performItemClick(null, 2, 0);
		a.findViewById(R.id.buttonCalculateActivity).performClick();
		a.findViewById(R.id.btnKalorien1).performClick();
		final ListView activities = (ListView) a.findViewById(R.id.activWheelView);
		final View walking = activities.getAdapter().getView(0, null, activities);
		assertEquals("Caminar", text(walking.findViewById(R.id.activ_name)));
		assertEquals("2 h 15 min", text(walking.findViewById(R.id.activ_lenght)));

		// the update file's calories count: a banana is 100 kcal, 25 minutes' walk
		foods.performItemClick(null, 1, 0);
		a.findViewById(R.id.buttonCalculateActivity).performClick();
		assertEquals("25 min", text(activities.getAdapter().getView(0, null, activities).findViewById(R.id.activ_lenght)));
	}

	@Test
	public void aScoreAtTheEdgeOfARangeLandsInThatRange() {
		openTest(11);
		// In the alcohol test, answers 2 then 0 score 3, the bottom of the high range; 1 and 1
		// score 2, which is still low.
		choose(2, 0);
		assertEquals("Riesgo alto (3 puntos)", title());
		a.findViewById(R.id.buttonNext).performClick();
		choose(1, 1);
		assertEquals("Riesgo bajo (2 puntos)", title());
	}

	@Test
	public void sunProtectionTakesTheTextOfTheSkinAndThePlace() {
		openTest(7);
		choose(5, 0);
		assertTrue(page().contains("Piel resistente en la ciudad"));
		a.findViewById(R.id.buttonNext).performClick();
		choose(0, 1);
		assertTrue(page().contains("Piel muy sensible en la playa"));
	}

	@Test
	public void waistToHipIsHighOrLowByTheRatioAndTheWaist() {
		// Each row is written to bioparameter slots 5, 3 and 4 before the test opens, and closeApp
		// at the end of the loop gives the next row a fresh start.
		final int values[][] = { { 0, 100, 100 }, { 1, 60, 90 }, { 0, 104, 120 } };
		final String levels[] = { "Alto", "Bajo", "Alto" };
		for (int i = 0; i < values.length; i++) {
			startAtMenu().getDB().setBioparameterValue(5, values[i][0], 3, values[i][1], 4, values[i][2]);
			closeApp();
			openTest(2);
			a.findViewById(R.id.buttonNext).performClick();
			assertEquals(levels[i], text(a.findViewById(R.id.textViewResultTitleWth)));
			closeApp();
		}
	}

	@Test
	public void theHeartCheckCountsABmiOfTwentyFiveAsOverweightAndThirtyAsObese() {
		// BMI is weight over height squared: 100 at 2.0 m gives 25 and 120 gives 30, and the same
		// answer scores 2 and then 4 points, low and then high.
		bodyValues(40, 100, 200);
		openTest(10);
		a.findViewById(R.id.buttonNext).performClick();
		choose(0);
		assertEquals("Riesgo bajo (2 puntos)", title());

		closeApp();
		bodyValues(40, 120, 200);
		openTest(10);
		a.findViewById(R.id.buttonNext).performClick();
		choose(0);
		assertEquals("Riesgo alto (4 puntos)", title());
	}
}
