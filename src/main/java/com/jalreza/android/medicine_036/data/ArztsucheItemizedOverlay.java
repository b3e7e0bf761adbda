/*
 * Map overlay that shows one marker per search result and, when a marker is tapped, loads that
 * entry's details in the background and fills a detail panel inside the supplied layout. The
 * constructor looks up the panel's views, hides the fax and schedule parts and wires either a save
 * button or a call button depending on the screen flag. addOverlay, removeOverlay, removeItem and
 * clear edit the marker list, each followed by a focus reset and populate(). centreResults fits
 * the map to the results' coordinates, and highlightItem swaps the active pin from the previous
 * marker to the tapped one, tracked through oldItem.
 */
package com.jalreza.android.medicine_036.data;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.views.ArztsucheView;

import java.util.ArrayList;
import java.util.Map;

public class ArztsucheItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArztsucheView parentView;
	private ArrayList<OverlayItem> myOverlays;
	/**
	 * Marker currently showing the active pin; it stays null until the first detail load finishes,
	 * and that null is what tells highlightItem to make the detail panel visible.
	 */
	private OverlayItem oldItem = null;
	private Context context;
	private RelativeLayout rlMapBottomBar;
	private MapView map;
	private Drawable marker;
	private Drawable activeMarker;
	private LinearLayout llKarte;
	/**
	 * Raw result maps, read by position: highlightItem uses the same index for myOverlays and
	 * results, so the two lists must stay in the same order.
	 */
	private ArrayList<Object> results;
	private boolean is_large_screen;

	private View rlMapInfo;
	private RelativeLayout rlMapTransparentBar;
	private TextView tvName;
	private TextView tvDocCategory;
	private TextView tvAddress;
	private TextView tvTel;
	private TextView tvFaxCaption;
	private TextView tvFax;
	private TextView tvWebsite;
	private TextView tvScheduleCaption;
	private TableLayout tlSchedule;
	
	private Button btnSpeichern;
	private Button btnAnrufen;

	/**
	 * Minimum zoom level applied after a marker is highlighted; a map already zoomed in further is
	 * left as it is.
	 */
	private static final int ZOOM = 18;

	/**
	 * When true, centreResults includes the device's last known location in the bounding box.
	 */
	private boolean bConsiderUserLocation = true;

	public ArztsucheItemizedOverlay(Context mContext, ArztsucheView parent, Drawable defaultMarker, MapView mapView,
			LinearLayout llKarte, ArrayList<Object> items, boolean is_large_screen) {

		super(defaultMarker);
		this.context = mContext;
		this.parentView = parent;
		this.map = mapView;
		this.myOverlays = new ArrayList<OverlayItem>();
		this.marker = defaultMarker;
		this.activeMarker = parent.getActivity().getResources().getDrawable(R.drawable.pin_arztsuche);
		this.llKarte = llKarte;
		this.results = items;
		this.is_large_screen = is_large_screen;

		rlMapBottomBar = (RelativeLayout) llKarte.findViewById(R.id.rlArztsucheBottomBar);
		rlMapInfo = llKarte.findViewById(R.id.rlArztsucheMapInfo);
		rlMapTransparentBar = (RelativeLayout) llKarte.findViewById(R.id.rlArztsucheTransparentBar);
		tvName = (TextView) llKarte.findViewById(R.id.tvArztsucheMapVorname);
		tvDocCategory = (TextView) llKarte.findViewById(R.id.tvArztsucheMapDocCategory);
		tvAddress = (TextView) llKarte.findViewById(R.id.tvArztsucheAdresseText);
		tvTel = (TextView) llKarte.findViewById(R.id.tvArztsucheTelNumber);
		tvFaxCaption = (TextView) llKarte.findViewById(R.id.tvArztsucheMapFax);
		tvFax = (TextView) llKarte.findViewById(R.id.tvArztsucheFaxNumber);
		tvWebsite = (TextView) llKarte.findViewById(R.id.tvArztsucheWebsiteUrl);
		tvScheduleCaption = (TextView) llKarte.findViewById(R.id.tvScheduleCaption);
		tlSchedule = (TableLayout) llKarte.findViewById(R.id.tlSchedule);

		// Fax wird nicht angezeigt
		tvFaxCaption.setVisibility(View.GONE);
		tvFax.setVisibility(View.GONE);

		// Schedule wird nicht angezeigt
		tvScheduleCaption.setVisibility(View.GONE);
		tlSchedule.setVisibility(View.GONE);

		// Only one of the two buttons is looked up and wired: on large screens btnAnrufen stays
		// null, otherwise btnSpeichern does.
		if (is_large_screen) {
			btnSpeichern = (Button) llKarte.findViewById(R.id.btnArztsucheMapSpeichern);
			btnSpeichern.setOnClickListener(onBtnSpeichernListener);
		} else {
			btnAnrufen = (Button) llKarte.findViewById(R.id.btnArztsucheMapAnrufen);
			btnAnrufen.setOnClickListener(onBtnAnrufenListener);
		}

		setLastFocusedIndex(-1);

		populate();
	}

	/**
	 * Changing the flag re-runs centreResults at once, so the map reflects it immediately.
	 */
	public void setConsiderUserCoords(boolean bConsider) {
		bConsiderUserLocation = bConsider;
		centreResults();
	}
	
	public void centreResults() {

		// The bounds start beyond any real latitude or longitude so that the first real coordinate
		// replaces them; a known user location seeds all four instead.
		double latMin = 300;
		double lonMin = 300;
		double latMax = -300;
		double lonMax = -300;

		// Учитываем предыдущую геолокацию, если она доступна
		if (bConsiderUserLocation) {
			// context is cast to MedicineActivity, so this overlay needs that activity as its
			// context whenever the user location is considered.
			Location lastKnownLocation = LocationHelper.getInstance((MedicineActivity) context)
					.getLastKnownLocation();
			if (lastKnownLocation != null) {
				latMin = lastKnownLocation.getLatitude();
				lonMin = lastKnownLocation.getLongitude();
				latMax = lastKnownLocation.getLatitude();
				lonMax = lastKnownLocation.getLongitude();
			}
		}

		// Теперь вычисляем диапазон в градусах
		// на основе результатов, у которых есть координаты.
		int count=0;

		for (int i = 0; i < results.size(); i++) {

			Map<String, Object> item = (Map<String, Object>) results.get(i);
			Object coordLat = item.get("L_GeoLatitude");
			Object coordLon = item.get("L_GeoLongitude");

			// Results without both coordinates are skipped; values are parsed from their string
			// form, so a non-numeric value throws NumberFormatException.
			if ((coordLat != null) && (coordLon != null)) {

				float coordLat_f = Float.parseFloat(coordLat.toString());
				float coordLon_f = Float.parseFloat(coordLon.toString());

				count ++;
				if (coordLat_f < latMin)
					latMin = coordLat_f;
				if (coordLat_f > latMax)
					latMax = coordLat_f;
				if (coordLon_f < lonMin)
					lonMin = coordLon_f;
				if (coordLon_f > lonMax)
					lonMax = coordLon_f;
			}

		}

		// With no usable result coordinates the map is not moved, even when a user location was
		// found. Example: latitudes 48.1 and 48.2 become about 48.099 and 48.201 after padding,
		// i.e. 48099000 and 48201000 micro-degrees, giving a span of 102000 and a centre of
		// 48150000.
		if (count > 0) {
			// Немного расширяем - так карта будет показана
			// по большей площади, чем диапазон моих результатов
			latMin -= 0.001;
			lonMin -= 0.001;
			latMax += 0.001;
			lonMax += 0.001;

			// Преобразуем картографические координаты
			// в микро-градусы, и выладываем на карту
			// (только те делаем это, когда у нас есть результаты)
			latMin = latMin * 1E6;
			lonMin = lonMin * 1E6;
			latMax = latMax * 1E6;
			lonMax = lonMax * 1E6;

			MapController mc = map.getController();
			// zoomToSpan takes the latitude and longitude spans in micro-degrees; animateTo then
			// centres on the box's midpoint.
			mc.zoomToSpan((int) (latMax - latMin), (int) (lonMax - lonMin));
			mc.animateTo(new GeoPoint((int) (latMax + latMin) / 2, (int) (lonMax + lonMin) / 2));
		}
	}
	private View.OnClickListener onBtnAnrufenListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The number is taken from the displayed text, so it is the one last loaded by
			// highlightItem.
			String sTel = tvTel.getText().toString();
			if (sTel.equalsIgnoreCase(""))
				return;// Wenn phone field ist leer

			String uri = "tel:" + sTel;
			// ACTION_CALL places the call directly rather than opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			context.startActivity(intent);
		}
	};

	private View.OnClickListener onBtnSpeichernListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The confirmation dialog is shown once insertContact returns, whether or not the
			// batch succeeded, because insertContact only prints its exceptions.
			insertContact();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.speichernDialogMsg)
					.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int id) {
							dialogInterface.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	/**
	 * Saves the currently displayed entry as a new device contact in one batch: a raw contact with
	 * no account, then work phone, work fax, name and postal address rows, all read from the
	 * panel's text fields.
	 */
	private void insertContact() {

		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

		// Index of the raw-contact insert within the batch (0); each data row uses it as a back
		// reference so it receives the new raw contact's id.
		int rawContactInsertIndex = contentProviderOperations.size();
		contentProviderOperations.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		contentProviderOperations
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)

						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								tvTel.getText())
						.build());
		contentProviderOperations
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)

						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								tvFax.getText()).build());

		// The given name comes from the name field and the family name from the category field.
		contentProviderOperations
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)

						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								tvName.getText())
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								tvDocCategory.getText())
						.build());

		contentProviderOperations
				.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
								rawContactInsertIndex)

						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
								tvAddress.getText())
						.build());

		// Failures are only logged, and the caller is not told.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each list change is followed by setLastFocusedIndex(-1) and populate() so the base class
	 * re-reads size() and createItem() and keeps no focus index past the new end.
	 */
	public void clear() {

		myOverlays.clear();
		setLastFocusedIndex(-1);
		populate();
	}

	public void addOverlay(OverlayItem overlay, Drawable marker) {

		// Bounds put the drawable's bottom edge on the point and shift it 23 px left; for a 46×60
		// marker they are (-23, -60, 23, 0), centring it over the point.
		marker.setBounds(-23, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() - 23, 0);
		overlay.setMarker(marker);
		myOverlays.add(overlay);
		setLastFocusedIndex(-1);
		populate();
	}

	public void removeOverlay(OverlayItem overlay) {

		myOverlays.remove(overlay);
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {

		return myOverlays.get(i);
	}

	/**
	 * A negative index skips the removal but still resets focus and repopulates.
	 */
	public void removeItem(int i) {

		if (i >= 0)
			myOverlays.remove(i);
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected boolean onTap(int index) {

		highlightItem(index);
		return true;
	}

	public void highlightItem(final int index) {

		// index is used for both myOverlays and results, so it must be valid in both lists.
		OverlayItem item = myOverlays.get(index);
		final OverlayItem curItem = item;
		final GeoPoint geoPoint = item.getPoint();
		final Map<String, Object> itemMap = (Map<String, Object>) results.get(index);

		// Tapping the already active marker does nothing; otherwise the details are fetched off
		// the UI thread while the global progress bar is shown.
		if (oldItem != curItem) {

			new AsyncTask<Void, Void, Void>() {
				Map<String, Object> item = null;

				@Override
				protected void onPreExecute() {

					parentView.getActivity().showGlobalProgressBar();
				}

				@Override
				protected Void doInBackground(Void... params) {

					// L_EntryId is cast to Integer, so the result map must hold it as one.
					Integer id = (Integer) itemMap.get("L_EntryId");
					
					item = ConnectionManager.getInstance(context).getSpanishDoctor(id);									
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					parentView.getActivity().hideGlobalProgressBar();

					safeSetText(tvName, item, "name");
					
					safeSetText(tvAddress, item, "L_Street");
					safeSetText(tvWebsite, item, "L_Homepage1");
					safeSetText(tvTel, item, "L_Phone1");
					

					// The previous marker gets the default pin back with the same bounds
					// addOverlay uses; on the first highlight there is none, and the detail bars
					// are made visible instead.
					if (oldItem != null) {
						marker.setBounds(-23, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() - 23, 0);
						oldItem.setMarker(marker);
					} else {
						rlMapBottomBar.setVisibility(View.VISIBLE);
						rlMapInfo.setVisibility(View.VISIBLE);
						rlMapTransparentBar.setVisibility(View.VISIBLE);
					}
					// The active pin copies the current marker's bounds so both sit on the point
					// in the same way.
					Drawable itMark = curItem.getMarker(1);
					activeMarker.setBounds(itMark.getBounds());
					curItem.setMarker(activeMarker);

					map.postInvalidate();
					MapController mapController = map.getController();
					mapController.animateTo(geoPoint);
					if (map.getZoomLevel() < ZOOM)
						mapController.setZoom(ZOOM);
					// Set only after loading completes, so a second tap on a marker that is still
					// loading starts another fetch.
					oldItem = curItem;
				}

			}.execute();
		}
	}

	/**
	 * A missing entry, a missing key and a null value all clear the field, so text from the
	 * previously shown entry does not linger.
	 */
	private void safeSetText(TextView tv, Map<String, Object> map, String key) {
		
		if (map != null && map.containsKey(key)) {
			
			if(map.get(key) == null)
				tv.setText("");
			else
				tv.setText(map.get(key).toString());
		} 
		else 
			tv.setText("");
		
	}

	/**
	 * Fills one row of the schedule table (child rowId) from a morning and an afternoon from/till
	 * pair and returns whether the row is shown; a null schedule hides the row.
	 */
	private boolean setWeekdayText(int rowId, Map<String, Object> schedule, String moFrom, String moTill, String afFrom, String afTill) {
		TableRow tr = (TableRow) tlSchedule.getChildAt(rowId);
		
		if (schedule == null) {
			tr.setVisibility(View.GONE);
			return false;
		}
		
		String text = null;
		Object text_part;
		
		
		text_part = schedule.get(moFrom);
		// A from-value must be longer than one character to count, and its till-value is then read
		// with toString, so it must be present. Example: 08:00/12:00 and 15:00/18:00 give "08:00 -
		// 12:00; 15:00 - 18:00".
		if(text_part != null && text_part.toString().length() > 1 )
			text = String.format("%s - %s",text_part.toString(),schedule.get(moTill).toString());
		
		text_part = schedule.get(afFrom);
		if(text_part != null && text_part.toString().length() > 1 )
		{
			if(text != null)
				text = String.format("%s; %s - %s",text, text_part.toString(),schedule.get(afTill).toString());
			else
				text = String.format("%s - %s",text_part.toString(),schedule.get(afTill).toString());
		}
		
		if (text != null) {
			((TextView) tr.findViewById(R.id.trContent)).setText(text);
			tr.setVisibility(View.VISIBLE);
		} else {
			tr.setVisibility(View.GONE);
		}
		
		return text != null;
	}

	public int size() {

		return myOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass is drawn, so markers get no shadow; after each draw the focus
		// is reset, the items are repopulated and another redraw is requested.
		if (!shadow) {
			super.draw(canvas, mapView, false);
			setLastFocusedIndex(-1);
			populate();
			map.postInvalidate();
		}
	}
}
