/*
 * Builds one member-service screen chosen by the "33" entry of the bundle: an input form for the
 * address change, the bank details or a certificate, the list of offices, or a phone panel with a
 * call button. The constructor inflates the shared layout, and setupView makes only the matching
 * panel visible. A form registers its rows with a RichTableDescriptor, and send maps their values
 * onto KEYS by position and passes them to ConnectionManager.requestMail, then shows a dialog with
 * the outcome. The office list and the chosen office are static, so the map screen can read them
 * after this screen is gone.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.RichTableDescriptor;
import com.jalreza.android.medicine_036.data.helpers.RichTableRow;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.data.validators.DigitsValidator;
import com.jalreza.android.medicine_036.data.validators.FourToSixDigitsValidator;
import com.jalreza.android.medicine_036.data.validators.InputValidator;
import com.jalreza.android.medicine_036.data.validators.VariableDigitsValidator;
import com.jalretia.android.medicine_036_sp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * One service for members ({"33": row of FurMitgliederView}): the address or bank change and the
 * certificate request, forms sent to the insurer; the offices, each opening its map (36); the
 * health phone and the 24-hour emergency service, each with its call.
 */
public class FurMitgliederConcreteView extends MiddleViewTemplate {

	/**
	 * These values index LABELS, TRACK_NAMES, FORMS and KEYS and are what "33" holds, e.g.
	 * BANKVERBINDUNG = 1 selects the bank label, the "bankverbindung" form and its seven keys.
	 */
	public static final int ADRESSANDERUNG = 0;
	public static final int BANKVERBINDUNG = 1;
	public static final int VERWALTUNGSSTELLEN = 2;
	public static final int GESUNDHEITSTELEFON = 3;
	public static final int NOTRUFSERVICE = 4;
	public static final int BESCHEINIGUNG = 5;

	private static final int LABELS[] = { R.string.topPanelLabelSDKMitgliederAdressanderung,
			R.string.topPanelLabelSDKMitgliederAnderungBankverbindung, R.string.topPanelLabelSDKMitgliederVerwaltungsstellen,
			R.string.topPanelLabelSDKMitgliederGesundheitstelefon, R.string.topPanelLabelSDKMitgliederStundenNotrufservice,
			R.string.topPanelLabelSDKMitgliederBescheinigung };
	private static final String TRACK_NAMES[] = { "Adressanderung", "AnderungBankverbindung", "Verwaltungsstellen",
			"Gesundheitstelefon", "StundenNotrufservice", "Bescheinigung" };
	/** The mail form and the keys of each form's rows, in row order. */
	private static final String FORMS[] = { "adressanderung", "bankverbindung", null, null, null, "bescheinigung" };
	/**
	 * Each row of keys must follow the order in which setupView adds the rows, since send pairs
	 * the i-th value of descriptor.getValues() with the i-th key; e.g. the bank form's value at
	 * index 4 is the bank name and goes under "bank".
	 */
	private static final String KEYS[][] = {
			{ "mitgliedsnummer", "nachname", "vorname", "strasse", "hausnummer", "plz", "ort", "adresserganzung" },
			{ "mitgliedsnummer", "nachname", "vorname", "kontoinhaber", "bank", "ktn", "blz" }, null, null, null,
			{ "mitgliedsnummer", "nachname", "vorname", "bescheinigung", "jahr" } };

	/** The offices, from the verwaltung_* arrays; filled when the screen is first built. */
	private static List<HashMap<String, String>> verwalts = new ArrayList<HashMap<String, String>>();
	/** The office chosen in the list, which the map shows. */
	private static HashMap<String, String> verwaltItem = new HashMap<String, String>();

	/**
	 * The service shown, fixed for this screen's lifetime.
	 */
	private final int current_view;
	private RichTableDescriptor descriptor;
	private LayoutInflater inflater;

	public FurMitgliederConcreteView(MedicineActivity activity, HashMap<String, Object> bundle) {
		// The bundle must hold an Integer from 0 to 5 under "33", since it indexes LABELS here and
		// TRACK_NAMES below.
		super(activity, LABELS[(Integer) bundle.get("33")], true, R.string.topPanelLabelMenuBack, -1);
		current_view = (Integer) bundle.get("33");
		trackingName = "/SDKService/F\u00fcrMitglieder/" + TRACK_NAMES[current_view];
		EasyTracker.getTracker().trackPageView(trackingName);
		// The static office list is rebuilt on every construction, before any panel reads it.
		loadVerwalts(activity.getResources());

		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content area is cleared before the shared layout is added, and setupView's
		// findViewById lookups rely on that layout already being in place.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_mitglieder_viev"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setupView();
		mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_SDK);
	}

	private static void loadVerwalts(Resources res) {
		final String vornames[] = res.getStringArray(R.array.verwaltung_vornames);
		final String nachnames[] = res.getStringArray(R.array.verwaltung_nachnames);
		final String strasses[] = res.getStringArray(R.array.verwaltung_strasses);
		final String orts[] = res.getStringArray(R.array.verwaltung_orts);
		final String telefons[] = res.getStringArray(R.array.verwaltung_telefons);
		final String faxes[] = res.getStringArray(R.array.verwaltung_faxes);
		final String locys[] = res.getStringArray(R.array.verwaltung_locys);
		final String locxs[] = res.getStringArray(R.array.verwaltung_locxs);
		// The loop runs over vornames and reads the other seven arrays at the same index, so they
		// must be at least as long; "id" is the office's position.
		verwalts = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < vornames.length; i++) {
			final HashMap<String, String> verwalt = new HashMap<String, String>();
			verwalt.put("id", String.valueOf(i));
			verwalt.put("vorname", vornames[i]);
			verwalt.put("nachname", nachnames[i]);
			// The list's second line shows street and city joined by ", ".
			verwalt.put("adresse", strasses[i] + ", " + orts[i]);
			verwalt.put("telefon", telefons[i]);
			verwalt.put("fax", faxes[i]);
			verwalt.put("locy", locys[i]);
			verwalt.put("locx", locxs[i]);
			verwalts.add(verwalt);
		}
	}

	/** Every office, in the order of the arrays (the pins' order). */
	public static List<HashMap<String, String>> getAllVerwalts() {
		return verwalts;
	}

	public static HashMap<String, String> getVerwaltItem() {
		return verwaltItem;
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK_FUR_MITGLIEDER;
	}

	@Override
	public String getKeyword() {
		return "mitglieder";
	}

	private void setupView() {
		// Each case fills and shows one panel; an unknown value shows none.
		switch (current_view) {
		case ADRESSANDERUNG:
		case BANKVERBINDUNG:
			final ViewGroup content1 = (ViewGroup) mActivity.findViewById(R.id.midgliederContent1);
			// The section is added first, but rows wait until descriptor exists, because addRow
			// registers each row with it.
			final TableLayout table = addSection(content1, LABELS[current_view]);
			descriptor = new RichTableDescriptor(this, (Button) content1.findViewById(R.id.btnAbsenden),
					mActivity.btnDonePanelBack, mActivity.btnDonePanelNext, mActivity.btnDonePanelDone);
			addPersonRows(table);
			if (current_view == ADRESSANDERUNG) {
				addRow(table, null, R.string.strasse, RichTableRow.INPUT_TYPE_TEXT, true);
				addRow(table, new DigitsValidator(1, 5), R.string.hausnummer, RichTableRow.INPUT_TYPE_NUMBER, true);
				addRow(table, new VariableDigitsValidator(5), R.string.plz, RichTableRow.INPUT_TYPE_NUMBER, true);
				addRow(table, null, R.string.ort, RichTableRow.INPUT_TYPE_TEXT, true);
				addRow(table, null, R.string.adresserganzung, RichTableRow.INPUT_TYPE_TEXT, false);
			} else {
				addRow(table, null, R.string.kontoinhaber, RichTableRow.INPUT_TYPE_TEXT, true);
				addRow(table, null, R.string.bankname, RichTableRow.INPUT_TYPE_TEXT, true);
				addRow(table, new DigitsValidator(1, 10), R.string.kontonummer, RichTableRow.INPUT_TYPE_NUMBER, true);
				addRow(table, new VariableDigitsValidator(8), R.string.bankleitzahl, RichTableRow.INPUT_TYPE_NUMBER, true);
			}
			showForm(content1);
			break;
		case VERWALTUNGSSTELLEN:
			final ListView list = (ListView) mActivity.findViewById(R.id.midgliederContent3);
			// SimpleAdapter binds "vorname" to the first line and "adresse" to the second, reading
			// the static list as it is now.
			list.setAdapter(new SimpleAdapter(mActivity, verwalts, MedicineActivity.getLayoutId("verwalt_list_item"),
					new String[] { "vorname", "adresse" }, new int[] { R.id.verwaltFirstLine, R.id.verwaltSecondLine }));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The static field and saveState are set before switching screens, so the map
					// finds the office and back returns to this list.
					verwaltItem = verwalts.get(position);
					saveState();
					mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_VERWALT_MAP);
				}
			});
			list.setVisibility(View.VISIBLE);
			break;
		case GESUNDHEITSTELEFON:
			showPhone(R.id.midgliederContent4, R.string.telefonSDKGesundheitPhoneNum);
			break;
		case NOTRUFSERVICE:
			showPhone(R.id.midgliederContent5, R.string.telefonSDKStundenPhoneNum);
			break;
		case BESCHEINIGUNG:
			final ViewGroup content6 = (ViewGroup) mActivity.findViewById(R.id.midgliederContent6);
			descriptor = new RichTableDescriptor(this, (Button) content6.findViewById(R.id.btnAbsenden),
					mActivity.btnDonePanelBack, mActivity.btnDonePanelNext, mActivity.btnDonePanelDone);
			// Person rows go into their own section table and certificate and year into
			// tableCertificates, but both register with the same descriptor in that order, which
			// matches KEYS[BESCHEINIGUNG].
			addPersonRows(addSection((ViewGroup) content6.findViewById(R.id.midgliederContent6Input), LABELS[current_view]));
			final TableLayout certificates = (TableLayout) content6.findViewById(R.id.tableCertificates);
			addRow(certificates, null, R.string.table_row_certificate, RichTableRow.INPUT_TYPE_PICKER_CERT, true);
			addRow(certificates, new DigitsValidator(4, 4), R.string.jahr, RichTableRow.INPUT_TYPE_NUMBER, true);
			showForm(content6);
			break;
		default:
		}
	}

	private void showPhone(int panelId, final int number) {
		final View panel = mActivity.findViewById(panelId);
		panel.findViewById(R.id.btnSDKCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tel URI is built from the tel_small string and the number stripped of
				// everything but '+' and digits, e.g. "+49 (30) 123-45" becomes "+493012345" after
				// the prefix and colon.
				final String url = mActivity.getString(R.string.tel_small) + ":"
						+ mActivity.getString(number).replaceAll("[^+0-9]", "");
				// ACTION_CALL dials at once without the dialer and needs the CALL_PHONE
				// permission.
				mActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
			}
		});
		panel.setVisibility(View.VISIBLE);
	}

	/** A caption and a table for the form's rows, added at the top of the panel. */
	private TableLayout addSection(ViewGroup panel, int caption) {
		final View section = inflater.inflate(MedicineActivity.getLayoutId("table_template"), null);
		((TextView) section.findViewById(R.id.tvDataInputCaption)).setText(caption);
		// Index 0 places the section above whatever the panel already holds.
		panel.addView(section, 0);
		return (TableLayout) section.findViewById(R.id.tableDataInput);
	}

	private void addPersonRows(TableLayout table) {
		addRow(table, new FourToSixDigitsValidator(), R.string.mitgliedsnummer, RichTableRow.INPUT_TYPE_NUMBER, true);
		addRow(table, null, R.string.name, RichTableRow.INPUT_TYPE_TEXT, true);
		addRow(table, null, R.string.vorname, RichTableRow.INPUT_TYPE_TEXT, true);
	}

	private void addRow(TableLayout table, InputValidator validator, int prompt, int inputType, boolean mandatory) {
		// Every row but the first gets a one-pixel divider above it; the child count includes
		// dividers, so only the very first row skips one.
		if (table.getChildCount() > 0) {
			table.addView(inflater.inflate(MedicineActivity.getLayoutId("table_template_divider"), null),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		final TableRow tr = (TableRow) inflater.inflate(MedicineActivity.getLayoutId("table_template_row"), null);
		table.addView(tr);
		// Each row starts empty, and its place in the descriptor follows the call order, which is
		// what send's key matching depends on.
		descriptor.addRichTableRow(new RichTableRow(descriptor, tr, validator, mActivity.getString(prompt), inputType,
				mandatory, ""));
	}

	/** Shows the form; its send button works once every row is valid. */
	private void showForm(View panel) {
		// The enabled state is set here from the rows' validity at the moment the form is shown.
		descriptor.btnCommitt.setEnabled(descriptor.isAllValid());
		descriptor.btnCommitt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		panel.setVisibility(View.VISIBLE);
	}

	private void send() {
		final String values[] = descriptor.getValues();
		final Hashtable<String, Object> params = new Hashtable<String, Object>();
		for (int i = 0; i < values.length; i++) {
			// Only form views reach send, since only showForm sets the button's listener, so
			// KEYS[current_view] is never null here.
			params.put(KEYS[current_view][i], values[i]);
		}
		if (current_view == BESCHEINIGUNG) {
			// The certificate picker's text (values[3]) is turned into its index in the arbeits
			// array, e.g. the array's second entry gives 1, and the year is parsed as an integer;
			// the type and year fields of BeschCertificate then replace the raw values.
			final BeschCertificate certificate = new BeschCertificate(Arrays.asList(
					mActivity.getResources().getStringArray(R.array.arbeits)).indexOf(values[3]), Integer.parseInt(values[4]));
			params.put("bescheinigung", String.valueOf(certificate.type));
			params.put("jahr", String.valueOf(certificate.year));
		}
		final ConnectionManager mgr = ConnectionManager.getInstance(mActivity);
		// FORMS[current_view] names the mail form; the listener reports back on completion.
		mgr.requestMail(FORMS[current_view], params, mActivity, mgr.new OperationListener() {
			@Override
			public void operationFinished(Object result) {
				// A null result counts as a failed send, any other as sent.
				new AlertDialog.Builder(mActivity)
						.setTitle(result != null ? R.string.sendebestatigung : R.string.ubertragungsfehler)
						.setMessage(result != null ? R.string.ihre_anderung_der : R.string.die_daten_konnten)
						.setPositiveButton(R.string.pillen_alarm_dialog_button_close, null).show();
			}
		});
	}

	@Override
	public void handleBackBtn() {
		// Back first closes an open edit panel; only a back press without it returns to the member
		// services list.
		if (mActivity.isEditPanelShown()) {
			mActivity.hideEditPanel();
			mActivity.showBottomPanel();
		} else {
			mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER);
		}
	}

	@Override
	public void onGone() {
		super.onGone();
		// Leaving the screen hides the edit panel and restores the bottom panel, so the next
		// screen does not start with them in the wrong state.
		mActivity.hideEditPanel();
		mActivity.showBottomPanel();
	}

	/** Back from the office's map comes here. */
	@Override
	public void saveState() {
		// Stores the screen id and the service under "33", the key the constructor reads, so
		// coming back from the map rebuilds this same service.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SDK_FUR_MITGLIEDER_CONCRETE);
		savedState.put("33", current_view);
	}
}
