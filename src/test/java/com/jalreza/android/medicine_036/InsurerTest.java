/*
 * Exercises the insurer section, which the activity opens when its ad helper accepts an internal
 * link, using the stub server's advisers and offices. Tests move through list rows, edit panels
 * and buttons, then check the views shown, the intents started, the contact operations saved and
 * the mails the server received. openSection() sets the shared activity field. row() taps list
 * rows. editRows() types into whichever field holds focus and presses Next. applyFor() and
 * personAndBank() drive the application form through its steps in a fixed order. The Contacts
 * provider plays the phone book for the contact-pick test.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.views.sdk.AuslandsKranken;
import com.jalreza.android.medicine_036.views.sdk.BeratersucheView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederConcreteView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederView;
import com.jalreza.android.medicine_036.views.sdk.InteressierteConcreteView;
import com.jalreza.android.medicine_036.views.sdk.InteressierteView;
import com.jalreza.android.medicine_036.views.sdk.SdkMapView;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Map;

/** The insurer section, reached through its link, on the stub server's example advisers. */
public class InsurerTest extends AppTest {

	/**
	 * Set by openSection() and read by every helper, so that must be called first.
	 */
	private MedicineActivity a;

	private void openSection() throws Exception {
		startServer();
		a = startAtMenu();
		// Both the link handling and the resulting view are asserted, so a refused link fails here
		// rather than at a later view lookup.
		assertTrue(a.mSmartAdServerHelper.bHandledCustomURL(a, "http://internal.sdk.de"));
		idle();
		assertTrue(a.getMiddleView() instanceof SDKView);
	}

	private void row(int id, int position) {
		((ListView) a.findViewById(id)).performItemClick(null, position, 0);
		idle();
	}

	private void back() {
		a.findViewById(R.id.topBarBtnBack).performClick();
		idle();
	}

	private void type(int row, String text) {
		((EditText) a.findViewById(row).findViewById(R.id.inputText)).setText(text);
	}

	@Test
	public void theSectionListOpensItsFourParts() throws Exception {
		openSection();
		// The order matches list positions 0 to 3. After each part, back must return to the
		// section list.
		final Class<?> parts[] = { BeratersucheView.class, InteressierteView.class, FurMitgliederView.class,
				AuslandsKranken.class };
		for (int i = 0; i < parts.length; i++) {
			row(R.id.listViewTests, i);
			assertTrue(parts[i].isInstance(a.getMiddleView()));
			back();
			assertTrue(a.getMiddleView() instanceof SDKView);
		}
	}

	@Test
	public void theCallBackRequestSendsAnEMailWithTheThreeFields() throws Exception {
		openSection();
		// Row 1 of the section list, then row 2 of the next list, leads to the call-back form.
		row(R.id.listViewTests, 1);
		row(R.id.listViewTests, 2);
		assertTrue(a.getMiddleView() instanceof InteressierteConcreteView);
		// Sending stays disabled until a contact has been entered.
		assertFalse(a.findViewById(R.id.btnRuckruf2).isEnabled());
		a.findViewById(R.id.tableNotfallKontakt).performClick();
		assertTrue(a.getMiddleView() instanceof DataInputScreen);
		type(R.id.row0, "Pérez");
		type(R.id.row1, "Lucía");
		type(R.id.row2, "600111222");
		// Going back from the input screen carries the typed values into the form's summary, where
		// the surname then appears.
		a.findViewById(R.id.buttonGoBack).performClick();
		idle();
		assertEquals("Pérez", text(a.findViewById(R.id.tvNotfallKontaktName)));

		a.findViewById(R.id.btnRuckruf2).performClick();
		final Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("callback@insurer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		final String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The whole body is passed as the failure message, so a missing field shows what was
		// actually sent.
		assertTrue(body, body.contains("Apellidos Pérez") && body.contains("Lucía") && body.contains("600111222"));
	}

	/** The phone's contacts: one, with its number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns this one row whatever the URI, projection or selection, so any
			// lookup of contact 7 finds it.
			final MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			cursor.addRow(new Object[] { 7, "María José Ortega", "+34 600-333 444" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedContactFillsSurnameFirstNameAndPhone() throws Exception {
		// Registered before the activity starts, so that the app's contact lookups reach this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		openSection();
		row(R.id.listViewTests, 1);
		row(R.id.listViewTests, 2);
		a.findViewById(R.id.btnRuckruf1).performClick();
		final Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The assertions show the result: the display name is split into surname "Ortega" and
		// first names "María José", and "+34 600-333 444" loses its plus, dash and spaces to
		// become "34600333444".
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("Ortega", text(a.findViewById(R.id.tvNotfallKontaktName)));
		assertEquals("María José", text(a.findViewById(R.id.tvNotfallKontaktVorname)));
		assertEquals("34600333444", text(a.findViewById(R.id.tvNotfallKontaktTefon)));
		// With all three fields filled, the send button is enabled.
		assertTrue(a.findViewById(R.id.btnRuckruf2).isEnabled());
	}

	@Test
	public void aMemberRowOpensItsPanelAndTheOfficesRowShowsAnOfficeOnTheMap() throws Exception {
		openSection();
		row(R.id.listViewTests, 2);
		// Row 2 opens the member list, and row 3 there opens a panel whose fourth content block is
		// the phone row.
		row(R.id.listViewTests, 3);
		assertTrue(a.getMiddleView() instanceof FurMitgliederConcreteView);
		final View phone = a.findViewById(R.id.midgliederContent4);
		assertEquals(View.VISIBLE, phone.getVisibility());
		phone.findViewById(R.id.btnSDKCall).performClick();
		assertEquals(Uri.parse("tel:+497110000100"), shadowOf(a).getNextStartedActivity().getData());

		back();
		row(R.id.listViewTests, 2);
		final ListView offices = (ListView) a.findViewById(R.id.midgliederContent3);
		// Five offices; row 1 of this list is Stuttgart.
		assertEquals(5, offices.getAdapter().getCount());
		row(R.id.midgliederContent3, 1);
		assertTrue(a.getMiddleView() instanceof SdkMapView);
		assertEquals("Oficina de Stuttgart", text(a.findViewById(R.id.tvMapVorname)));
		assertEquals("Königstraße 10, 70173 Stuttgart", text(a.findViewById(R.id.tvAdresseText)));
		// On a normal screen the map holds only the chosen office's pin. The large-screen test
		// below sees all five.
		assertEquals(1, ((com.google.android.maps.ItemizedOverlay<?>) a.getMap().getOverlays().get(0)).size());
		a.findViewById(R.id.btnMapAnrufen).performClick();
		assertEquals(Uri.parse("tel:+49 711 000 0010"), shadowOf(a).getNextStartedActivity().getData());
		back();
		assertTrue(a.getMiddleView() instanceof FurMitgliederConcreteView);
		// Back from the map returns to the panel with the office list still visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.midgliederContent3).getVisibility());
	}

	/**
	 * Types the values into the rows of an edit table, from the table's first row (or on from the
	 * row shown), each followed by Next on the edit panel.
	 */
	private void editRows(int table, String... values) {
		// Passing 0 skips the click and keeps typing into the panel already open, carrying on from
		// where an earlier call stopped.
		if (table != 0) {
			((android.view.ViewGroup) a.findViewById(table)).getChildAt(0).performClick();
		}
		for (String value : values) {
			((EditText) a.getWindow().getDecorView().findFocus()).setText(value);
			// While a value is refused, Next stays disabled. The loop then types the next value
			// into the same field, which lets a test stop on an invalid row.
			if (a.findViewById(R.id.btnEditNext).isEnabled()) {
				a.findViewById(R.id.btnEditNext).performClick();
			}
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "large-land")
	public void onALargeScreenTheOfficesMapListsEveryOfficeAndARowShowsItsDetails() throws Exception {
		openSection();
		row(R.id.listViewTests, 2);
		row(R.id.listViewTests, 2);
		row(R.id.midgliederContent3, 0);
		// On a large screen the office row opens a map with all five pins and a side list.
		assertEquals(5, ((com.google.android.maps.ItemizedOverlay<?>) a.getMap().getOverlays().get(0)).size());
		final ListView offices = (ListView) a.findViewById(R.id.lvSdkMap);
		assertEquals(5, offices.getAdapter().getCount());
		offices.performItemClick(null, 2, 0);
		assertEquals("Oficina de Ulm", text(a.findViewById(R.id.tvMapVorname)));
		// Choosing Ulm from the side list hides the list container and shows that office's
		// details.
		assertEquals(View.GONE, a.findViewById(R.id.llSdkMapListContainer).getVisibility());
	}

	@Test
	public void anAddressChangeGoesToTheInsurerOnceEveryRowIsValid() throws Exception {
		openSection();
		row(R.id.listViewTests, 2);
		row(R.id.listViewTests, 0);
		final View send = a.findViewById(R.id.midgliederContent1).findViewById(R.id.btnAbsenden);
		// After "2801" Next turns disabled, so the panel stays on that row. The next call passes 0
		// and overwrites it with "28013".
		editRows(R.id.tableDataInput, "1234567", "Pérez", "Lucía", "Calle Mayor", "5", "2801");
		assertFalse(a.findViewById(R.id.btnEditNext).isEnabled());
		// The empty last value still leaves every row valid, so the send button becomes enabled.
		editRows(0, "28013", "Madrid", "");
		assertTrue(send.isEnabled());
		send.performClick();
		idle();
		// The first mail the stub server received. Its fields are keyed by name, with the form
		// name under "form".
		final Map<String, String> mail = mails().get(0);
		assertEquals("adressanderung", mail.get("form"));
		assertEquals("28013", mail.get("plz"));
		assertEquals("Pérez", mail.get("nachname"));
	}

	@Test
	public void aPostcodeWithOneAdviserShowsThemAndOneWithSeveralListsThem() throws Exception {
		openSection();
		row(R.id.listViewTests, 0);
		((EditText) a.findViewById(R.id.inputTextPLZ)).setText("70173");
		a.findViewById(R.id.addBtnSearch).performClick();
		idle();
		// 70173 has a single adviser, so the search goes straight to the map view.
		assertTrue(a.getMiddleView() instanceof SdkMapView);
		assertEquals("Anna Becker", text(a.findViewById(R.id.tvMapVorname)));
		assertEquals("Königstraße 12, 70173 Stuttgart", text(a.findViewById(R.id.tvAdresseText)));
		assertEquals("+49 170 100 001", text(a.findViewById(R.id.tvMobilNumber)));
		a.findViewById(R.id.btnMapSpeichern).performClick();
		final ContentProviderOperation address = shadowOf(a.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY).get(4);
		assertEquals("Königstraße 12, 70173 Stuttgart", address.resolveValueBackReferences(
				new ContentProviderResult[] { new ContentProviderResult(Uri.parse("content://contacts/1")) }, 1)
				.getAsString(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
		// The save confirmation is dismissed before the test goes back.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		back();
		((EditText) a.findViewById(R.id.inputTextPLZ)).setText("70736");
		a.findViewById(R.id.addBtnSearch).performClick();
		idle();
		// 70736 has three advisers, so they are listed instead of shown on a map.
		assertEquals(Arrays.asList("Jonas Klein", "Lena Schmidt", "Paul Wagner"), rows((ListView) a.findViewById(R.id.listViewDocs)));
		// a row tapped while the next search still runs is the adviser that it shows
		((EditText) a.findViewById(R.id.inputTextPLZ)).setText("70173");
		a.findViewById(R.id.addBtnSearch).performClick();
		((ListView) a.findViewById(R.id.listViewDocs)).performItemClick(null, 1, 0);
		assertEquals("Lena Schmidt", text(a.findViewById(R.id.tvMapVorname)));
	}

	@Test
	public void aPostcodeWithBothKindsOfBankAsksWhichAndNoneOffersTheHeadOffice() throws Exception {
		openSection();
		row(R.id.listViewTests, 0);
		((EditText) a.findViewById(R.id.inputTextPLZ)).setText("89073");
		a.findViewById(R.id.addBtnSearch).performClick();
		idle();
		// 89073 has both kinds of bank, so a choice dialog appears. Its positive button leads to
		// Sofia Braun.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Sofia Braun", text(a.findViewById(R.id.tvMapVorname)));

		back();
		((EditText) a.findViewById(R.id.inputTextPLZ)).setText("01067");
		a.findViewById(R.id.addBtnSearch).performClick();
		idle();
		// 01067 has no adviser, so the default layout appears. Its second button shows the head
		// office.
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutDefault).getVisibility());
		a.findViewById(R.id.btnDefault2).performClick();
		idle();
		assertEquals("Hauptverwaltung", text(a.findViewById(R.id.tvMapVorname)));
		assertEquals("Musterstraße 1, 12345 Musterstadt", text(a.findViewById(R.id.tvAdresseText)));
	}

	/** The texts shown in a view and its children, one after the other. */
	private static String texts(View v) {
		if (v instanceof android.widget.TextView) {
			// Each text ends in a space, so sibling texts never run together. A TextView has no
			// children, so the recursion stops here.
			return ((android.widget.TextView) v).getText() + " ";
		}
		String all = "";
		// The instanceof test sits in the loop condition, so a view that is neither text nor group
		// adds nothing.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			all += texts(((android.view.ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	/** The application up to its personal data (step 3), for a tariff; the settings of earlier runs gone. */
	private void applyFor(int term, int tariff) throws Exception {
		openSection();
		// Clears the stored settings dictionary so that the form starts without earlier entries.
		Settings.getInstance(a).dict.clear();
		row(R.id.listViewTests, 3);
		a.findViewById(R.id.btnWeiter).performClick();
		a.findViewById(term).performClick();
		a.findViewById(tariff).performClick();
	}

	/** The personal data (step 3) and the contact and bank data (step 4). */
	private void personAndBank(String birthYear) {
		a.findViewById(R.id.include1).performClick();
		// Relies on the include1 click having opened the edit panel with its first field focused.
		editRows(0, "Pérez", "Lucía", birthYear);
		a.findViewById(R.id.include2).performClick();
		editRows(0, "Calle Mayor", "5", "28013", "Madrid");
		a.findViewById(R.id.btnWeiter).performClick();
		a.findViewById(R.id.include1).performClick();
		editRows(0, "lucia@correo.es", "600111222");
		a.findViewById(R.id.include2).performClick();
		editRows(0, "Lucía Pérez", "Banco Ejemplo", "12345678", "87654321");
		a.findViewById(R.id.btnWeiter).performClick();
	}

	@Test
	public void aSingleCalendarYearApplicationSendsTheValuesAsCheckedAndTheFeeOfTheTable() throws Exception {
		applyFor(R.id.btnPageTwoKalenderjahrespolice, R.id.btnPageThreeSingle);
		personAndBank("1980");
		// the check page: the town changed there is the one sent
		a.findViewById(R.id.include1).performClick();
		// Seven values run through the whole personal block on the check page. Only the town
		// differs from what was entered before.
		editRows(0, "Pérez", "Lucía", "1980", "Calle Mayor", "5", "28013", "Alcalá de Henares");
		assertTrue(texts(a.findViewById(R.id.include1)).contains("28013 Alcalá de Henares"));
		a.findViewById(R.id.btnWeiter).performClick();

		// The single calendar-year tariff costs 9,50, and the line used for a second rate is
		// hidden.
		assertEquals("9,50", text(a.findViewById(R.id.tvJahresbeitrag)));
		assertEquals(View.GONE, a.findViewById(R.id.tvBei2).getVisibility());
		a.findViewById(R.id.checkBoxEmail).performClick();
		// Ticking the e-mail box alone keeps sending disabled; the agree box is also needed.
		assertFalse(a.findViewById(R.id.btnEmailSend).isEnabled());
		a.findViewById(R.id.checkBoxAgree).performClick();
		a.findViewById(R.id.btnEmailSend).performClick();
		idle();

		final Map<String, String> mail = mails().get(0);
		assertEquals("akv", mail.get("form"));
		assertEquals("Pérez", mail.get("nachname"));
		assertEquals("1980", mail.get("geburtsjahr"));
		assertEquals("Calle Mayor 5", mail.get("strasse"));
		assertEquals("Alcalá de Henares", mail.get("ort"));
		assertEquals("jahres_police", mail.get("jahres_police"));
		assertEquals("9,50", mail.get("betrag"));
		assertEquals("87654321", mail.get("blz"));
		final String page = shadowOf((WebView) ((android.view.ViewGroup) a.findViewById(R.id.llContent0)).getChildAt(0))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Sr. Lucía Pérez, nac. 1980") && page.contains("28013 Alcalá de Henares")
				&& page.contains("Póliza por año natural") && page.contains("9,50 €"));
	}

	@Test
	public void theConditionsEMailAttachesTheConditionsThatTheStartPutInTheDataFolder() throws Exception {
		openSection();
		// The relative path is resolved from the working directory. The file is already there
		// because openSection() started the app, and its first four bytes read "%PDF".
		final File pdf = new File("sdcard/.spMedicineData/AR_App_BEDINGUNGEN_2013.pdf");
		final byte head[] = new byte[4];
		final FileInputStream in = new FileInputStream(pdf);
		in.read(head);
		in.close();
		assertEquals("%PDF", new String(head, "US-ASCII"));

		row(R.id.listViewTests, 3);
		a.findViewById(R.id.btnTab1).performClick();
		a.findViewById(R.id.buttonBedinEmail).performClick();
		final Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attachment URI points at that same file.
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aBirthYearTheValidatorRefusesKeepsTheStepFromGoingOn() throws Exception {
		applyFor(R.id.btnPageTwoDauerpolice, R.id.btnPageThreeSingle);
		a.findViewById(R.id.include1).performClick();
		editRows(0, "Pérez", "Lucía", "19a0");
		// "19a0" contains a letter and "2020" is also refused; in both cases Next stays disabled.
		assertFalse(a.findViewById(R.id.btnEditNext).isEnabled());
		editRows(0, "2020");
		assertFalse(a.findViewById(R.id.btnEditNext).isEnabled());
		back();
		// Leaving the panel with a refused year keeps Weiter disabled and the row's entry prompt
		// visible.
		assertFalse(a.findViewById(R.id.btnWeiter).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.include1).findViewById(R.id.tvEintragen).getVisibility());
	}

	@Test
	public void aFamilyTariffWithOnePersonIsRefusedAndAPersonLeftWithBackIsNotAdded() throws Exception {
		applyFor(R.id.btnPageTwoDauerpolice, R.id.btnPageThreeFamilien);
		personAndBank("1980");
		final android.widget.TableLayout persons = (android.widget.TableLayout) a.findViewById(R.id.tableNotfallBedarf);
		persons.getChildAt(0).performClick();
		editRows(0, "Sra.", "Pérez", "Ana", "2015");
		// After one person is added the table has three rows. That count is the baseline for the
		// next check.
		assertEquals(3, ((android.widget.TableLayout) a.findViewById(R.id.tableNotfallBedarf)).getChildCount());

		((android.widget.TableLayout) a.findViewById(R.id.tableNotfallBedarf)).getChildAt(0).performClick();
		editRows(0, "Sr.", "Pérez", "Pablo");
		((EditText) a.getWindow().getDecorView().findFocus()).setText("2017");
		back();
		assertEquals(3, ((android.widget.TableLayout) a.findViewById(R.id.tableNotfallBedarf)).getChildCount());

		a.findViewById(R.id.btnWeiter).performClick();
		// With only one person added, the family tariff is refused with this dialog.
		assertEquals(a.getString(R.string.die_familienpolice_gilt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
