/*
 * Shows a map marker popup for one entry. The entry is either the single Berater item from
 * BeratersucheView or, picked by index, an entry from FurMitgliederConcreteView's Verwalt list,
 * depending on mapViewType. The constructor picks the layout, fills the name, address, phone and
 * fax fields, and for Berater entries starts a background photo download. show measures the
 * content and places it on screen above the tapped point. The save button writes the same item
 * into the device contacts in one ContentProvider batch and confirms with a dialog; the item map
 * is the state that the constructor, onClick and insertContact all read.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkMapPopupWindow extends CustomPopupWindow implements View.OnClickListener {

	private final View root;
	private final Context context;
	private final LayoutInflater inflater;
	private RelativeLayout rlMapPopup;
	private TextView tvName, tvAddress, tvTel, tvFax, tvFaxLabel, tvEmail;
	private ImageView ivPhoto;
	private Button btSpeichern;
	/**
	 * Entry shown and saved. Keys read here are vorname, nachname, telefon, fax and adresse, and
	 * for Berater entries also id, strasse, nummer, plz, ort, mobil, email and url.
	 */
	private HashMap<String, String> item = new HashMap<String, String>();
	/**
	 * Filled only for the Verwalt map, where the constructor's index picks one entry from it.
	 */
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private Rect markerRect;
	private Point showPoint;

	/**
	 * index is read only for the non-Berater map and must be a valid position in the Verwalt list,
	 * or items.get throws IndexOutOfBoundsException.
	 */
	public SdkMapPopupWindow(View anchor, int index, int mapViewType) {
		super(anchor);
		context = anchor.getContext();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 35: map for the Berater search
		if (mapViewType == Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP) {
			item = BeratersucheView.getBeraterItem();

			// An id of "-1" selects the generic sdk_map_popup layout, and any other Berater id
			// gets berater_map_popup; the id key must be present, since equalsIgnoreCase is called
			// on its value.
			if (item.get("id").equalsIgnoreCase("-1"))
				root = (ViewGroup) inflater.inflate(MedicineActivity.getLayoutId("sdk_map_popup"), null);
			else
				root = (ViewGroup) inflater.inflate(MedicineActivity.getLayoutId("berater_map_popup"), null);
		}
		else {
			items = FurMitgliederConcreteView.getAllVerwalts();
			item = items.get(index);
			
			root = (ViewGroup) inflater.inflate(MedicineActivity.getLayoutId("sdk_map_popup"), null);
		}

		rlMapPopup = (RelativeLayout)root.findViewById(R.id.rlMapPopup);
		// A clickable container consumes touches itself, so taps inside the popup are not passed
		// on to the view below it.
		rlMapPopup.setClickable(true);
		
		String name, address;

		tvName = (TextView) root.findViewById(R.id.tvPopupVorname);
		tvAddress = (TextView) root.findViewById(R.id.tvAdresseText);
		tvTel = (TextView) root.findViewById(R.id.tvTelNumber);
		tvFax = (TextView) root.findViewById(R.id.tvFaxNumber);
		tvFaxLabel = (TextView) root.findViewById(R.id.tvPopupFax);

		if (mapViewType == Constants.MENU_ITEM_TYPE_SDK_BERATER_MAP) {
			ivPhoto = (ImageView) root.findViewById(R.id.ivDocPhoto);
			name = item.get("vorname") + " " + item.get("nachname");
			address = item.get("strasse") + " " + item.get("nummer") + ", "+ item.get("plz") + " " + item.get("ort");
			// The download runs on its own thread, and the photo is set on the UI thread.
			final String photoUrl = item.get("url");
			// setDocPhoto reaches ivPhoto only through post, so ivPhoto has to be looked up before
			// this thread starts, as it is just above.
			new Thread() { public void run() { setDocPhoto(photoUrl); } }.start();
				
			// The "-1" entry shows email and fax; other Berater entries reuse the fax row,
			// relabelled, for the mobile number.
			if (item.get("id").equalsIgnoreCase("-1")) {
				tvEmail = (TextView)root.findViewById(R.id.tvEmailText);
				tvEmail.setText(item.get("email"));
				tvFax.setText(item.get("fax"));
			}
			else {
				tvFaxLabel.setText(R.string.mobil);
				tvFax.setText(item.get("mobil"));
			}
		} 
		else {
			// Verwalt entries carry the whole display name in vorname and a ready-made address
			// string in adresse.
			name = item.get("vorname");
			address = item.get("adresse");
			tvFax.setText(item.get("fax"));
		}
		
		tvName.setText(name);
		tvAddress.setText(address);
		tvTel.setText(item.get("telefon"));
		
		btSpeichern = (Button) root.findViewById(R.id.btnPopupSpeichern);
		// Clicks on the save button arrive in this class's onClick.
		btSpeichern.setOnClickListener(this);

	}
	
	public ViewGroup getRootView() {
		// Returns the inner RelativeLayout rather than the inflated root.
		return rlMapPopup;
	}

	/**
	 * x and y are offsets inside the anchor and are added to its screen position. The popup's left
	 * edge goes 36 px left of the tap and its top sits one popup height above it. Example: anchor
	 * at (0, 100), tap at (200, 300) and measured height 150 give the position (164, 250).
	 */
	public void show(View parent, int x, int y) {
		preShow();

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The root must be measured here because it has not been laid out before the popup opens,
		// and its height is needed for the y position below.
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		
		int[] location = new int[2];
		
		anchor.getLocationOnScreen(location);

		// place the popup above the tapped point, relative to the anchor's screen position
		window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + x - 36, location[1] + y - rootHeight);
		
		window.getHeight();
	}
	
	public void setMarkerRect(Rect rect) {
		this.markerRect = rect;
	}

	public void setPoint(Point point) {
		this.showPoint = point;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
			// Only the save button is handled; clicks from any other id do nothing.
			case R.id.btnPopupSpeichern: {
				// insertContact catches its own errors, so the confirmation dialog opens whether
				// or not the batch succeeded.
				insertContact();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.speichernDialogMsg)
				       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}

	}

	/**
	 * Builds five inserts for one batch: a raw contact with no account, then a work phone, a work
	 * fax, given and family name, and a formatted postal address. Each data row links to the raw
	 * contact by back-reference.
	 */
	private void insertContact(){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Index 0, the raw contact insert. applyBatch runs the operations in order, and the
		// back-references below take the id this first insert produces.
		int rawContactInsertIndex = ops.size();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		//tel
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.get("telefon"))
				.build());
		
		//fax
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.get("fax"))
				.build());
		
		//vor name
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, item.get("vorname"))
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, item.get("nachname"))
				.build());
		
		//address
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, item.get("adresse"))
				.build());
		try 
		{
			// A failed batch is only printed as a stack trace; the caller is not told.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		} 
		catch (OperationApplicationException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread started by the constructor. The network read and decode happen
	 * here, and only the view update is posted to the UI thread.
	 */
	private void setDocPhoto(String url) {
		HttpURLConnection con = null;
		try {
			URL ulrn = new URL(url);
			con = (HttpURLConnection) ulrn.openConnection();
			InputStream is = con.getInputStream();
			final Bitmap bmp = BitmapFactory.decodeStream(is);
			// decodeStream yields null when the bytes are not a decodable image; the photo then
			// stays unset.
			if (null != bmp) {
				ivPhoto.post(new Runnable() {
					public void run() {
						ivPhoto.setImageBitmap(bmp);
						// Writes a 90 by 90 size into the image view's existing layout params,
						// inside the posted runnable on the UI thread.
						ivPhoto.getLayoutParams().width = 90;
						ivPhoto.getLayoutParams().height = 90;
					}
				});
			}
			else
				System.out.println("The Bitmap is NULL");
		} catch (Exception e) {
			// photo is optional; ignore load failures
		} 
		finally {
			// con stays null when the URL or openConnection fails, so disconnect runs only for a
			// connection that was opened.
			if (null != con)
				con.disconnect();
		}
	}


}
