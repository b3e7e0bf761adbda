/*
 * Drives the BMI calculator under My profile. Inputs come either from the wheel pickers through
 * touch drags or straight from setBioparameterValue, and the calculate button then fills the
 * result lines. The tests check that inputs are kept after leaving the screen, that class names
 * are right on each side of the class limits, and that saved results fill the history list and the
 * chart markers.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.profile.BMIView;
import com.jalreza.android.medicine_036.views.profile.GraphicView;

import org.junit.Test;

public class BmiTest extends AppTest {

	/** The BMI calculator from My profile. */
	private static void openBmi(MedicineActivity a) {
		a.findViewById(R.id.NaviItem5).performClick();
		// Button3 of the profile menu, then the BMI history entry, lead to BMIView.
		a.findViewById(R.id.MainMenuButton3).findViewById(R.id.MainMenuBtnLLImage).performClick();
		a.findViewById(R.id.linearLayoutBMIVerlauf).performClick();
		idle();
		assertTrue(a.getMiddleView() instanceof BMIView);
	}

	/** Picks a value on the wheel of one input row, from the wheel's lowest item. */
	private static void pick(MedicineActivity a, int rowId, int itemsUp) {
		a.findViewById(rowId).performClick();
		final View wheel = a.findViewById(R.id.wheel1);
		// Each wheel item is 36 dp high, and density converts that to pixels.
		final float step = 36 * wheel.getResources().getDisplayMetrics().density;
		// The drag goes up by itemsUp items, plus one pixel so that it does not stop one item
		// short. At density 1, 11 items gives y = -397.
		final float to = -itemsUp * step - 1;
		final long now = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP share one timestamp and x, so the wheel sees a purely vertical drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static void calculate(MedicineActivity a) {
		a.findViewById(R.id.btnBMI_berechnen).performClick();
	}

	@Test
	public void valuesPickedOnTheWheelsGiveTheBmiItsClassAndAreKept() {
		final MedicineActivity a = startAtMenu();
		openBmi(a);
		a.findViewById(R.id.tableBMIInput).performClick();
		// The wheels start at 19 years, 30 kg and 100 cm, so these offsets select 30, 80 and 180.
		pick(a, R.id.row0, 30 - 19);
		pick(a, R.id.row1, 80 - 30);
		pick(a, R.id.row2, 180 - 100);
		// The green top bar button takes over the wheel values.
		a.findViewById(R.id.topBarBtnGreen).performClick();
		calculate(a);
		// 80 / 1.80² = 24.69, shown to one decimal as 24.7.
		assertEquals("24.7 kg/m²", text(a.findViewById(R.id.llBMIResults).findViewById(R.id.firstLine)));
		assertEquals("Peso normal", text(a.findViewById(R.id.llBMIResults).findViewById(R.id.secondLine)));

		// Two backs leave the calculator for the profile. Reopening the calculator shows that the
		// three values were kept.
		a.findViewById(R.id.topBarBtnBack).performClick();
		a.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(a.getMiddleView() instanceof MeinProfilView);
		openBmi(a);
		assertEquals("30", text(a.findViewById(R.id.tvDMIAge)));
		assertEquals("80", text(a.findViewById(R.id.tvDMIWeight)));
		assertEquals("180", text(a.findViewById(R.id.tvDMIHeight)));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "large-land")
	public void onALargeScreenAValueAcceptedOnTheWheelShowsInItsCell() {
		final MedicineActivity a = startAtMenu();
		// The pairs are index and value: 0 is the age, 1 the weight and 2 the height, as the cells
		// asserted in these tests show.
		a.getDB().setBioparameterValue(0, 30, 1, 80, 2, 180);
		openBmi(a);
		a.findViewById(R.id.row0).performClick();
		// bmiRight moves the age wheel up one item, and bmiAccept writes 31 to both the cell and
		// the database.
		a.findViewById(R.id.bmiRight).performClick();
		idle();
		a.findViewById(R.id.bmiAccept).performClick();
		assertEquals("31", text(a.findViewById(R.id.tvDMIAge)));
		assertEquals(31, a.getDB().getBioparameterValue(0));
	}

	@Test
	public void twoResultsSavedInTheHistoryAreListedNewestFirstWithTwoMarkers() {
		final MedicineActivity a = startAtMenu();
		a.getDB().setBioparameterValue(0, 30, 1, 80, 2, 180);
		openBmi(a);
		calculate(a);
		// Saving, repeating and saving again gives two history entries with the same values.
		a.findViewById(R.id.btnBMI_im_verlauf_speichern).performClick();
		a.findViewById(R.id.btnBMI_wiederholen).performClick();
		calculate(a);
		a.findViewById(R.id.btnBMI_im_verlauf_speichern).performClick();

		a.findViewById(R.id.btnTab1).performClick();
		final ListView history = (ListView) a.findViewById(R.id.listVerlaufs);
		assertEquals(2, history.getAdapter().getCount());
		// The top row is the newest entry, and the chart holds one marker view per entry.
		assertTrue(text(history.getAdapter().getView(0, null, history).findViewById(R.id.tvDate)).startsWith("2 "));
		assertEquals(2, ((GraphicView) a.findViewById(R.id.graphicVerlauf)).getChildCount());
	}

	@Test
	public void aBmiJustUnderAndJustOverEachLimitOfAgesTwentyFiveToThirtyFourLandsInItsClass() {
		final MedicineActivity a = startAtMenu();
		// at 200 cm the BMI is a quarter of the weight
		final int weights[] = { 79, 80, 100, 101, 119, 120 };
		final String classes[] = { "Peso insuficiente", "Peso normal", "Peso normal", "Sobrepeso", "Sobrepeso", "Obesidad" };
		for (int i = 0; i < weights.length; i++) {
			a.getDB().setBioparameterValue(0, 30, 1, weights[i], 2, 200);
			// The calculator is reopened each round so that it reads the new weight.
			openBmi(a);
			calculate(a);
			assertEquals("weight " + weights[i], classes[i],
					text(a.findViewById(R.id.llBMIResults).findViewById(R.id.secondLine)));
		}
	}

	@Test
	public void anObeseEntryOfAgesTwentyFiveToThirtyFourSitsInTheObeseBlockOfTheChart() {
		final MedicineActivity a = startAtMenu();
		a.getDB().setBioparameterValue(0, 30, 1, 120, 2, 200);
		openBmi(a);
		calculate(a);
		a.findViewById(R.id.btnBMI_im_verlauf_speichern).performClick();
		a.findViewById(R.id.btnTab1).performClick();
		final View marker = ((GraphicView) a.findViewById(R.id.graphicVerlauf)).getChildAt(0);
		// the block of the obese class spans y 0..100 of the stripe; a BMI at its lower bound sits near its foot
		assertEquals(80, ((AbsoluteLayout.LayoutParams) marker.getLayoutParams()).y);
	}
}
