/*
 * Exercises the tools section: the four tools in its list, the season and pollen calendars, the
 * ICD-10 browser and the alcohol calculator. Tests reach a tool through an internal link passed to
 * the ad helper's URL handler, as a tapped ad would, and keep the activity in the field a, which
 * every helper reads. The medicine checklists save each tick on a separate thread. The tests
 * therefore poll the database with awaitState before asserting what was stored or before starting
 * a fresh app.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.profile.PillenalarmView;
import com.jalreza.android.medicine_036.views.tools.CellTableView;
import com.jalreza.android.medicine_036.views.tools.HausapothekeView;
import com.jalreza.android.medicine_036.views.tools.ICD10View;
import com.jalreza.android.medicine_036.views.tools.PromilleExpandableListAdapter;
import com.jalreza.android.medicine_036.views.tools.PromilleRechnerView;
import com.jalreza.android.medicine_036.views.tools.ReiseapothekeView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

public class ToolsTest extends AppTest {

	/**
	 * Current activity, set by openTool or startAtMenu. Every other helper reads it, so one of
	 * those must run first in each test.
	 */
	private MedicineActivity a;

	/** Follows one of the app's internal links, as an ad's click does. */
	private void link(String url) {
		// bHandledCustomURL must return true, so a link the app does not recognise fails here
		// rather than at a later lookup.
		assertTrue(a.mSmartAdServerHelper.bHandledCustomURL(a, "http://" + url));
		idle();
	}

	/**
	 * Rows of the tools list, as the first test asserts: 0 PillenalarmView, 1 HausapothekeView, 2
	 * ReiseapothekeView, 3 PromilleRechnerView.
	 */
	private void openTool(int row) {
		a = startAtMenu();
		link("internal.tools.de");
		((ListView) a.findViewById(R.id.listViewTests)).performItemClick(null, row, 0);
		idle();
	}

	private void back() {
		a.findViewById(R.id.topBarBtnBack).performClick();
		idle();
	}

	@Test
	public void eachToolOpensFromTheListAndBackReturnsToIt() {
		final Class<?> tools[] = { PillenalarmView.class, HausapothekeView.class, ReiseapothekeView.class,
				PromilleRechnerView.class };
		for (int row = 0; row < tools.length; row++) {
			// openTool starts a new app each round, which is why the previous one is closed at the
			// end of the loop body.
			openTool(row);
			assertTrue(tools[row].isInstance(a.getMiddleView()));
			back();
			assertTrue(a.getMiddleView() instanceof ToolsView);
			// The list holds exactly these four rows. The season calendar is not among them and is
			// reached by its own link below.
			assertEquals(4, ((ListView) a.findViewById(R.id.listViewTests)).getAdapter().getCount());
			closeApp();
		}

		a = startAtMenu();
		link("internal.tools.saison.de");
		assertTrue(a.getMiddleView() instanceof CellTableView);
		// Row 1 is the first plant, because row 0 of a calendar list is a spacer.
		assertEquals("Naranjas", name((ListView) a.findViewById(R.id.cellsList), 1, R.id.cellsListItemText));
		back();
		assertTrue(a.getMiddleView() instanceof ToolsView);
	}

	/**
	 * Searches the three result lists for a row whose TextViewName equals the title. Only rows the
	 * ListView currently holds as children are searched, so the item must be laid out on screen. A
	 * list missing from the layout is skipped. A title found nowhere throws AssertionError
	 * carrying that title.
	 */
	private static View item(MedicineActivity a, String title) {
		for (int list : new int[] { R.id.TableViewListResults1, R.id.TableViewListResults2, R.id.TableViewListResults3 }) {
			final ViewGroup rows = (ViewGroup) a.findViewById(list);
			for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
				final View name = rows.getChildAt(i).findViewById(R.id.TextViewName);
				if (name != null && text(name).equals(title)) {
					return rows.getChildAt(i);
				}
			}
		}
		throw new AssertionError(title);
	}

	private static boolean ticked(MedicineActivity a, String title) {
		return ((CheckBox) item(a, title).findViewById(R.id.checkBox1)).isChecked();
	}

	/** The checklist writes each tick on a thread of its own: waits until the table holds it. */
	private void awaitState(String table, int id, int state) throws InterruptedException {
		// Up to 200 polls 10 ms apart, about 2 s, before failing with the table and id.
		for (int i = 0; i < 200; i++) {
			final Cursor c = a.getDB().executeQuery("SELECT state FROM " + table + " WHERE id=" + id);
			c.moveToFirst();
			final int now = c.getInt(0);
			c.close();
			if (now == state) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError(table + " " + id);
	}

	@Test
	public void ticksInBothPharmaciesSurviveARestartAndClearEmptiesItsSection() throws Exception {
		openTool(1);
		// Termómetro is row id 1 in the home pharmacy table. Vendas and Repelente de mosquitos are
		// ids 4 and 6 in the travel table, as the awaited states below show.
		item(a, "Termómetro").performClick();
		awaitState("tools_hausapo_val", 1, 1);
		back();
		((ListView) a.findViewById(R.id.listViewTests)).performItemClick(null, 2, 0);
		item(a, "Vendas").performClick();
		item(a, "Repelente de mosquitos").performClick();
		awaitState("tools_reiseapo_val", 4, 1);
		awaitState("tools_reiseapo_val", 6, 1);
		// Both ticks are confirmed stored before the app closes, so the restart has to read them
		// from the database.
		closeApp();

		openTool(1);
		assertTrue(ticked(a, "Termómetro"));
		assertFalse(ticked(a, "Paracetamol"));
		// Clearing unticks the item on screen at once; the stored state follows on its thread and
		// is awaited.
		a.findViewById(R.id.buttonClear1).performClick();
		assertFalse(ticked(a, "Termómetro"));
		awaitState("tools_hausapo_val", 1, 0);
		back();
		((ListView) a.findViewById(R.id.listViewTests)).performItemClick(null, 2, 0);
		assertTrue(ticked(a, "Vendas"));
		// Clear 2 unticks Vendas but leaves Repelente de mosquitos ticked, so a clear button
		// empties only its own section.
		a.findViewById(R.id.buttonClear2).performClick();
		assertFalse(ticked(a, "Vendas"));
		assertTrue(ticked(a, "Repelente de mosquitos"));
		awaitState("tools_reiseapo_val", 4, 0);
	}

	@Test
	public void aTapOnTheBoxThenOnTheRowTicksAndUnticksTheItem() throws Exception {
		openTool(1);
		// A tap on the box ticks the item and a tap on its name row unticks it. Each stored state
		// is awaited before the next tap.
		tap(item(a, "Termómetro").findViewById(R.id.checkBox1));
		assertTrue(ticked(a, "Termómetro"));
		awaitState("tools_hausapo_val", 1, 1);
		tap(item(a, "Termómetro").findViewById(R.id.TextViewName));
		assertFalse(ticked(a, "Termómetro"));
		awaitState("tools_hausapo_val", 1, 0);
	}

	@Test
	public void aTravelMedicinesDetailsOpenInTheirPage() {
		openTool(2);
		item(a, "Ibuprofeno").performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutDetails).getVisibility());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
				.contains("<b>Ibuprofeno</b> contra el dolor"));
		// Opening the details page does not tick the item.
		assertFalse(ticked(a, "Ibuprofeno"));
		back();
		// Back leaves the details page and shows the search list layout again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutICDSuche).getVisibility());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onALargeScreenATravelMedicinesDetailsOpenInItsRow() {
		// Under the large-land qualifiers the details open inside the item's own row instead of a
		// separate page. trim() drops whitespace around the shown text.
		openTool(2);
		item(a, "Ibuprofeno").performClick();
		final View details = item(a, "Ibuprofeno").findViewById(R.id.textViewDetails);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("Ibuprofeno contra el dolor y la fiebre.", text(details).trim());
	}

	private void wheelTo(int id, int item) {
		((WheelView) a.findViewById(id)).setCurrentItem(item);
	}

	/** The row of a table of the calculator, which shows its wheel. */
	private void tapRow(int table, int row) {
		// Maps rows 0 to 2 onto their view ids; an index above 2 throws
		// ArrayIndexOutOfBoundsException. The tap opens that row's wheel, which wheelTo then sets.
		a.findViewById(table).findViewById(new int[] { R.id.row0, R.id.row1, R.id.row2 }[row]).performClick();
	}

	private void done() {
		a.findViewById(R.id.topBarBtnGreen).performClick();
	}

	private String resultLine(ExpandableListView results, int group) {
		// Builds the group view fresh from the adapter instead of reading the laid-out list, so it
		// also works for a list that is never shown. Group 0 holds the per-mille line and group 1
		// the driving text.
		final View row = results.getExpandableListAdapter().getGroupView(group, false, null, results);
		return text(row.findViewById(R.id.tvPromilleResultFirstLine));
	}

	@Test
	public void theAlcoholCalculatorGivesThePerMilleOfItsFormulaAndTheDrivingTextOfItsBand() {
		openTool(3);
		a.findViewById(R.id.tablePromilleMainInput).performClick();
		tapRow(R.id.tablePromilleDataInput, 0);
		// Wheel items are offsets from the wheel's first value: item 80 - 30 = 50 reads 80, and
		// item 180 - 100 = 80 reads 180. The third row is opened but its wheel is left unchanged,
		// which must read Hombre.
		wheelTo(R.id.promilleWheel1, 80 - 30);
		tapRow(R.id.tablePromilleDataInput, 1);
		wheelTo(R.id.promilleWheel1, 180 - 100);
		tapRow(R.id.tablePromilleDataInput, 2);
		done();
		assertEquals("80", text(a.findViewById(R.id.tvPromilleRechnerWeight)));
		assertEquals("Hombre", text(a.findViewById(R.id.tvPromilleRechnerSex)));
		// On confirm the height is saved as bioparameter 2.
		assertEquals(180, a.getDB().getBioparameterValue(2));

		a.findViewById(R.id.btnPromilleRechnerMainWeiter).performClick();
		a.findViewById(R.id.tablePromilleTime).performClick();
		wheelTo(R.id.promilleWheelHours, 1);
		done();
		assertEquals("1 h 0 min", text(a.findViewById(R.id.tvPromilleRechnerTime)));
		// Calculating stays disabled while no drink has been added.
		assertFalse(a.findViewById(R.id.btnGetrankBerechnen).isEnabled());

		((ListView) a.findViewById(R.id.lvPromilleDrinks)).performItemClick(null, 0, 0);
		tapRow(R.id.tablePromilleGetrankInput, 0);
		wheelTo(R.id.promilleWheelDrinks, 1);
		tapRow(R.id.tablePromilleGetrankInput, 1);
		wheelTo(R.id.promilleWheelLitres, 1);
		done();
		final ListView drinks = (ListView) a.findViewById(R.id.lvPromilleDrinks);
		assertEquals(2, drinks.getAdapter().getCount());
		assertEquals("1.0 l 12 Vol", text(drinks.getAdapter().getView(1, null, drinks).findViewById(R.id.tvGetrankLitres)));

		// 1 l of wine at 12 % holds 96 g: 96 / (80 kg × 0.764) = 1.57 ‰, less 1.7 h × 0.15 after an hour and a meal
		a.findViewById(R.id.btnGetrankBerechnen).performClick();
		final ExpandableListView results = (ExpandableListView) a.findViewById(R.id.lvPromilleResults);
		assertEquals("1.32 (máx. 1.57 ‰)", resultLine(results, 0));
		assertEquals(a.getString(R.string.promile_drive_11_16), resultLine(results, 1));
	}

	@Test
	public void theAlcoholBandsTurnAtTheirEdges() {
		a = startAtMenu();
		// Each value is a band's lower edge, except 0.29 just under 0.3. 0.29 giving the lowest
		// band and 0.3 the next one shows that a band includes its lower edge.
		final double edges[] = { 0.29, 0.3, 0.5, 1.1, 1.6, 2.0, 3.0, 4.0 };
		final int texts[] = { R.string.promile_drive_00_03, R.string.promile_drive_03_05, R.string.promile_drive_05_11,
				R.string.promile_drive_11_16, R.string.promile_drive_16_20, R.string.promile_drive_20_30,
				R.string.promile_drive_30_40, R.string.promile_drive_40_ };
		final ExpandableListView list = new ExpandableListView(a);
		for (int i = 0; i < edges.length; i++) {
			// The adapter gets the value as both of its first two arguments and zero for the rest.
			list.setAdapter(new PromilleExpandableListAdapter(a, edges[i], edges[i], 0, 0, 0, 0));
			assertEquals(a.getString(texts[i]), resultLine(list, 1));
		}
	}

	@Test
	public void anIcd10FilterFindsACodeWhosePageListsItsSubcodesAndOpensItsArticles() {
		a = startAtMenu();
		addTopic(a, 1001, "Asma", new String[] { "Síntomas" }, 5);
		addTopic(a, 1003, "Inhalación", new String[] { "Técnica" }, 5);
		link("internal.tools.icd.de");
		assertTrue(a.getMiddleView() instanceof ICD10View);
		((EditText) a.findViewById(R.id.TableViewEditFilter)).setText("asma");
		a.findViewById(R.id.editBtnSearch).performClick();
		idle();
		final ListView list = (ListView) a.findViewById(R.id.TableViewListResults);
		// The filter "asma" keeps the letter J, code J45 and its two subcodes, so position 3 is
		// J45.1.
		assertEquals(Arrays.asList("J", "J45", "J45.0", "J45.1"), rows(list));

		list.performItemClick(null, 3, 0);
		final WebView page = (WebView) a.findViewById(R.id.webView);
		final String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Enfermedades del sistema respiratorio (J00-J99)"));
		assertTrue(html.contains("J45 - Asma"));
		assertTrue(html.contains("<li>J45.0 - Asma predominantemente alérgica<li>J45.1 - Asma no alérgica"));
		assertTrue(html.contains("<li><a href='1003'>Inhalación</a>"));

		// The page's WebViewClient is called directly with a URL ending in topic id 1003, as
		// following the link on the page would do, and it must open ArticleView.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fake://1003");
		idle();
		assertTrue(a.getMiddleView() instanceof ArticleView);
		back();
		assertTrue(a.getMiddleView() instanceof ICD10View);
		// Back returns with the filter text and the details panel as they were left.
		assertEquals("asma", text(a.findViewById(R.id.TableViewEditFilter)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutDetails).getVisibility());
	}

	@Test
	public void theIcd10HeaderShowsTheLetterOfTheFirstVisibleRow() {
		a = startAtMenu();
		link("internal.tools.icd.de");
		final ListView list = (ListView) a.findViewById(R.id.TableViewListResults);
		// Without a filter every code is listed under its letter header.
		assertEquals(Arrays.asList("B", "B01", "B01.2", "B01.9", "J", "J00", "J45", "J45.0", "J45.1", "R", "R05"),
				rows(list));
		// Selecting position 3 puts B01.9 first. The header must show that row's letter, B,
		// although the B header row has scrolled away.
		list.setSelection(3);
		idle();
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals("B", text(a.findViewById(R.id.textViewHeader)));
	}

	/** The name in a row of a calendar list, whose first and last rows are spacers. */
	private static String name(ListView list, int row, int id) {
		return text(list.getAdapter().getView(row, null, list).findViewById(id));
	}

	private static int cell(View row, int id) {
		// Returns the resource id the cell's background was created from, e.g.
		// R.drawable.cell_red.
		return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void thePollenCalendarShowsEachPlantsMonthsAndTheMonthViewListsThePlantsOfAMonth() {
		a = startAtMenu();
		link("internal.tools.pollen.de");
		final ListView year = (ListView) a.findViewById(R.id.cellsList);
		final View cypress = year.getAdapter().getView(1, null, year);
		assertEquals("Ciprés", text(cypress.findViewById(R.id.cellsListItemText)));
		// Cells 1, 4 and 6 of the Ciprés row must show red, red with grey, and grey.
		assertEquals(R.drawable.cell_red, cell(cypress, R.id.listItemCell1));
		assertEquals(R.drawable.cell_red_grey, cell(cypress, R.id.listItemCell4));
		assertEquals(R.drawable.cell_grey, cell(cypress, R.id.listItemCell6));

		year.performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutTab2).getVisibility());
		final String months[] = a.getResources().getStringArray(R.array.months_long);
		// months_long is read at index MONTH + 1, since Calendar counts months from 0.
		final int now = Calendar.getInstance().get(Calendar.MONTH) + 1;
		assertEquals(months[now], text(a.findViewById(R.id.tvMonth)));
		// Right-arrow clicks needed to reach Mayo, wrapping past the year's end: a current month
		// of 9 gives (5 − 9 + 12) % 12 = 8 clicks, and 5 gives 0.
		for (int i = 0; i < (5 - now + 12) % 12; i++) {
			a.findViewById(R.id.btnArrowRight).performClick();
		}
		assertEquals("Mayo", text(a.findViewById(R.id.tvMonth)));
		final ListView month = (ListView) a.findViewById(R.id.monthList);
		assertEquals("Olivo", name(month, 2, R.id.monthListItemText));
		// In Mayo the month list shows row 1's cell grey and Olivo's row 2 red.
		assertEquals(R.drawable.cell_grey, cell(month.getAdapter().getView(1, null, month), R.id.listItemCell));
		assertEquals(R.drawable.cell_red, cell(month.getAdapter().getView(2, null, month), R.id.listItemCell));
		// The left arrow steps back one month, to Abril.
		a.findViewById(R.id.btnArrowLeft).performClick();
		assertEquals("Abril", text(a.findViewById(R.id.tvMonth)));
	}
}
