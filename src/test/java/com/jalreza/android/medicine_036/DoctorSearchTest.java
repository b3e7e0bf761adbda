/*
 * Drives the doctor search screen end to end: each test starts the stub server, opens the screen
 * from its menu tile, gives it a simulated location fix or a typed name, then checks the list,
 * map, detail panel, dialogs and started intents. Two shadows replace device services.
 * MadridGeocoder answers every reverse lookup with one fixed address. NoGps refuses GPS update
 * requests, so the fix has to come through the network provider. All helpers read views through
 * the shared activity field, so open() must run first in every test. Each helper that acts ends
 * with idle() before the test reads views.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.views.ArztsucheView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The doctor search on the stub server's example doctors, in Madrid. */
@Config(shadows = DoctorSearchTest.MadridGeocoder.class)
public class DoctorSearchTest extends AppTest {

	/** The device's reverse geocoding, which names the place of the fix. */
	@Implements(Geocoder.class)
	public static class MadridGeocoder {
		/**
		 * The class-level Config applies this to every test. Whatever coordinates arrive, the
		 * lookup returns one address with the Puerta del Sol line; lat, lon and max are ignored.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			final Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "Puerta del Sol, Madrid");
			return Arrays.asList(address);
		}
	}

	/**
	 * Set by open(). Every other helper reads views through it, so calling one of them before
	 * open() fails with a NullPointerException.
	 */
	private MedicineActivity a;

	private void open() throws Exception {
		startServer();
		a = startAtMenu();
		a.findViewById(R.id.MainMenuButton11).findViewById(R.id.MainMenuBtnLLImage).performClick();
		idle();
		// Fails here if the tile no longer leads to the doctor search, before any helper looks for
		// that screen's views.
		assertTrue(a.getMiddleView() instanceof ArztsucheView);
	}

	/** A device without GPS: asking that provider fails. */
	@Implements(LocationManager.class)
	public static class NoGps extends ShadowLocationManager {
		@Implementation
		protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
			// Only the GPS provider is refused; any other provider goes on to
			// ShadowLocationManager. The network test below depends on the screen still getting a
			// fix after this throws.
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				throw new IllegalArgumentException("provider \"gps\" does not exist");
			}
			super.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
	}

	/** A fix at the Puerta del Sol. */
	private void fix() {
		fix(LocationManager.GPS_PROVIDER);
	}

	private void fix(String provider) {
		final Location sol = new Location(provider);
		// These coordinates match the address the geocoder shadow returns. A single label check
		// therefore covers the whole path from the fix to the reverse lookup.
		sol.setLatitude(40.4168);
		sol.setLongitude(-3.7038);
		sol.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the listeners registered on the shadowed manager.
		// The screen must already have asked for updates, which open() ensures by showing it
		// first.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sol);
		idle();
	}

	private void nearby(int category) {
		a.findViewById(R.id.btnArztsucheArzte).performClick();
		idle();
		((ListView) a.findViewById(R.id.lvArztsucheArzteList)).performItemClick(null, category, 0);
		idle();
	}

	private void byName(String name) {
		// There is no idle() between opening the detail form and typing: the name field is filled
		// and the search pressed straight away.
		a.findViewById(R.id.btnArztsucheDetail).performClick();
		((EditText) a.findViewById(R.id.etArztsucheName)).setText(name);
		a.findViewById(R.id.btnArztsucheDetailSuchen).performClick();
		idle();
	}

	private List<String> hits() {
		// Row texts in display order. Tests compare them as whole lists, so the order of hits is
		// checked as well as their names.
		return rows((ListView) a.findViewById(R.id.lvArztsucheList));
	}

	private void back() {
		a.findViewById(R.id.topBarBtnBack).performClick();
		idle();
	}

	private String shown(int id) {
		return text(a.findViewById(id));
	}

	@Test
	public void theFixShowsWhereIAmAndASpecialtyListsItsDoctorsNearestFirst() throws Exception {
		open();
		fix();
		// The label is the fixed prefix joined to the first address line that the geocoder shadow
		// returns.
		assertEquals("Su ubicación: Puerta del Sol, Madrid", shown(R.id.tvArztsucheStandort));
		nearby(0);
		assertEquals("Medicina general", rows((ListView) a.findViewById(R.id.lvArztsucheArzteList)).get(0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llArztsucheKarteAndListe).getVisibility());
		assertEquals(Arrays.asList("Dr. Luis Martín Pérez", "Dra. Ana García López", "Dra. Marta Romero Vidal"), hits());
		// The first overlay holds one pin per hit, so its size matches the three list rows.
		assertEquals(3, ((com.google.android.maps.ItemizedOverlay<?>) a.getMap().getOverlays().get(0)).size());
	}

	@Test
	@Config(shadows = { MadridGeocoder.class, NoGps.class })
	public void withoutGpsTheNetworksFixShowsWhereIAm() throws Exception {
		open();
		fix(LocationManager.NETWORK_PROVIDER);
		assertEquals("Su ubicación: Puerta del Sol, Madrid", shown(R.id.tvArztsucheStandort));
	}

	@Test
	public void aNameFindsItsDoctorWhosePinFillsThePanelAndCalls() throws Exception {
		open();
		byName("garcía");
		assertEquals(Arrays.asList("Dra. Ana García López"), hits());
		final MapView map = a.getMap();
		// A zoom above 7 shows the map was framed on the single result rather than left at a wide
		// view.
		assertTrue(map.getZoomLevel() > 7);

		// the one pin stands at the centre of the framed results, its marker up and left of the point
		final float x = map.getWidth() / 2 - 10, y = map.getHeight() / 2 - 10;
		// With a 480 by 800 map the tap lands at (230, 390). Down and up share one spot and one
		// timestamp, so the map receives a tap with no movement.
		final long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertEquals("Dra. Ana García López", shown(R.id.tvArztsucheMapVorname));
		assertEquals("Calle de Alcalá 45", shown(R.id.tvArztsucheAdresseText));
		assertEquals("+34 910 000 001", shown(R.id.tvArztsucheTelNumber));

		a.findViewById(R.id.btnArztsucheMapAnrufen).performClick();
		// The call button starts an activity directly, and its tel URI keeps the spaces of the
		// shown number.
		final Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+34 910 000 001"), call.getData());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onALargeScreenSaveInsertsTheDoctorAsAContact() throws Exception {
		open();
		byName("ruiz");
		assertEquals(Arrays.asList("Dra. Carmen Ruiz Sanz", "Dra. Elena Navarro Ruiz"), hits());
		((ListView) a.findViewById(R.id.lvArztsucheList)).performItemClick(null, 1, 0);
		idle();
		assertEquals("Dra. Elena Navarro Ruiz", shown(R.id.tvArztsucheMapVorname));

		a.findViewById(R.id.btnArztsucheMapSpeichern).performClick();
		// Saving records a batch of operations under the contacts authority, so the test reads
		// that batch from the shadow resolver.
		final List<ContentProviderOperation> saved = shadowOf(a.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(5, saved.size());
		// Operations 1 and 3 refer back to the contact inserted first. Resolving them against a
		// fake result for contact 1 fills that reference so their values can be read.
		final ContentProviderResult contact[] = { new ContentProviderResult(Uri.parse("content://contacts/1")) };
		assertEquals("+34 930 000 006", saved.get(1).resolveValueBackReferences(contact, 1)
				.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
		assertEquals("Dra. Elena Navarro Ruiz", saved.get(3).resolveValueBackReferences(contact, 1)
				.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
		assertEquals(a.getString(R.string.speichernDialogMsg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aDoctorTheDirectoryCannotGiveClearsThePanel() throws Exception {
		open();
		byName("ruiz");
		final ListView list = (ListView) a.findViewById(R.id.lvArztsucheList);
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("Dra. Carmen Ruiz Sanz", shown(R.id.tvArztsucheMapVorname));
		// With the server stopped the next detail lookup fails. The panel must then be emptied
		// rather than keep showing the previous doctor.
		stopServer();
		list.performItemClick(null, 1, 0);
		idle();
		assertEquals("", shown(R.id.tvArztsucheMapVorname));
		assertEquals("", shown(R.id.tvArztsucheTelNumber));
	}

	private String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void noHitsAndNoFixEachShowTheirDialog() throws Exception {
		open();
		nearby(3);
		// Without a fix, choosing a specialty brings the no-location dialog instead of a search.
		assertEquals(a.getString(R.string.arztsuche_msg_no_location), dialog());
		fix();
		nearby(3);
		assertEquals(a.getString(R.string.arztsuche_msg_no_results), dialog());
		// With no hits, the area holding the map and the list stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.llArztsucheKarteAndListe).getVisibility());
	}

	@Test
	public void aSecondSearchAfterBackAndAfterLeavingTheScreenShowsItsHits() throws Exception {
		open();
		byName("ruiz");
		back();
		((EditText) a.findViewById(R.id.etArztsucheName)).setText("romero");
		a.findViewById(R.id.btnArztsucheDetailSuchen).performClick();
		idle();
		// After back, the name form is shown again, and typing into it runs a new search that
		// replaces the earlier hits.
		assertEquals(Arrays.asList("Dra. Marta Romero Vidal"), hits());

		back();
		// The three backs return to the main menu, so the tile is clicked again and a freshly
		// opened screen must still show its hits.
		back();
		back();
		a.findViewById(R.id.MainMenuButton11).findViewById(R.id.MainMenuBtnLLImage).performClick();
		byName("gil");
		assertEquals(Arrays.asList("Dr. Javier Moreno Gil"), hits());
	}
}
