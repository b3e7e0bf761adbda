/*
 * Shows one of three panels, chosen by the integer stored under key "31" in the bundle passed in;
 * with no bundle it first routes back to the menu through handleBackBtn. The constructor inflates
 * the layout, restores the panel index and any contact fields returned from the data input screen,
 * sets the top label, looks up and wires the widgets in setupView, then toggles panel visibility
 * in showCurrentView. The three-slot kontaktperson array is the shared state. The contact picker
 * result in onActivityResult fills it, a tap on the contact table sends its values to the data
 * input screen, and the send button puts them into a send intent. The send button is enabled only
 * when all three slots are non-empty.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;

import java.util.HashMap;

public class InteressierteConcreteView extends MiddleViewTemplate {
    
    /**
     * These values are the indices into trackNames and the values compared with current_view;
     * InteressierteView passes its list position as this index, so their order must match that
     * list.
     */
    public static final int DIE_SDK_VERSICHERUNGEN = 0;
    public static final int SERVICE_TELEFON = 1;
    public static final int RUCKRUFSERVICE = 2;
    
    MedicineActivity mActivity;
    
    private LinearLayout linearLayout1, linearLayout2, linearLayout3;
    Button btnCall;
    
    private TableLayout tableKontakt;
    private TextView tvKontaktName, tvKontaktVorname, tvKontaktTelefone;
    Button ruckrufserviceButton1, ruckrufserviceButton2;
	
    /**
     * Indexed by current_view, so its order must follow the three constants above.
     */
    final String[] trackNames = {"/SDKService/FürInteressierte/DieSDKVersicherungen",
    						     "/SDKService/FürInteressierte/ServiceTelefon",
    						     "/SDKService/FürInteressierte/Rückrufservice"};
    
    /**
     * Set only from the bundle; without one it stays 0, so the first panel is built.
     */
    int current_view;
    /**
     * Slot 0 holds the name, slot 1 the first name, slot 2 the phone digits. Starting as empty
     * strings makes isEmpty true, so the contact text views keep their layout text until a value
     * arrives.
     */
    private String[] kontaktperson = {"", "", ""};
    
    public InteressierteConcreteView(final MedicineActivity activity, 
            HashMap<String, Object> bundle) {
        super(activity, R.string.topPanelLabelSDKInteressierte, true, 
                R.string.topPanelLabelMenuBack, -1);
        
        mActivity = activity;

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Clears the previous screen's content before this layout is inserted at position 0.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(
                inflater.inflate(MedicineActivity.getLayoutId("content_sdk_interessierte_viev"), null), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
        
        /* Init from the saved state */
        if(bundle != null) {            
            // Unboxing cast: a bundle without "31" throws NullPointerException here, and a value
            // outside 0..2 fails on the trackNames lookup below.
            current_view = (Integer)bundle.get("31");
            trackingName = trackNames[current_view]; 
            EasyTracker.getTracker().trackPageView(trackingName);
            
            // Present when coming back from the data input screen with edited contact fields.
            if(bundle.containsKey("DATA_INPUT_KEY_ITEMS")) {
                mergeData(bundle);
            }
        } else {
            // With no bundle, control returns to the menu, yet the rest of the constructor still
            // runs with current_view at 0.
            handleBackBtn();
        }
                
        // Any index other than 0 or 1 falls through to the third label.
        mActivity.setTopLabel(mActivity.getString( 
                current_view == DIE_SDK_VERSICHERUNGEN ? R.string.topPanelLabelSDKInterVersicherungen :
                current_view == SERVICE_TELEFON ? R.string.topPanelLabelSDKInterServiceTelefon :
                R.string.topPanelLabelSDKInterRuckrufservice));
        // setupView must run first, because showCurrentView uses the views it looks up.
        setupView();
        showCurrentView();
    }
    
    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_SDK_FUR_INTERESSIERTE;
    }
    
    @Override
    public String getKeyword() {
        return "interessierte";
    }
    
    @Override
    public void handleBackBtn() {
        mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE);
    }
    
    private void setupView() {

        linearLayout1 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutIntersert1);
        linearLayout2 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutIntersert2);
        linearLayout3 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutIntersert3);
        
        btnCall = (Button) mActivity.findViewById(R.id.btnSDKCall);
        btnCall.setOnClickListener(btnCallClickListener);
        
        tvKontaktName = (TextView) mActivity.findViewById(R.id.tvNotfallKontaktName);
        tvKontaktVorname = (TextView) mActivity.findViewById(R.id.tvNotfallKontaktVorname);
        tvKontaktTelefone = (TextView) mActivity.findViewById(R.id.tvNotfallKontaktTefon);
        
        ruckrufserviceButton1 = (Button) mActivity.findViewById(R.id.btnRuckruf1);
        ruckrufserviceButton2 = (Button) mActivity.findViewById(R.id.btnRuckruf2);
        
        ruckrufserviceButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // let the user pick a contact; the result arrives in onActivityResult
                Intent intent= new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);   
                // Request code 1; onActivityResult checks only the result code, not this code.
                mActivity.startActivityForResult(intent, 1);
            }
        });
        
        ruckrufserviceButton2.setOnClickListener(btnSendClickListener);
        
        tableKontakt = (TableLayout)mActivity.findViewById(R.id.tableNotfallKontakt);
        // A tap on the contact table opens the data input screen prefilled with the current slots.
        tableKontakt.setOnClickListener(mTableEditClickListener);
        
        if(!MedicineActivity.is_large_screen) {
            // large screens only
            mActivity.findViewById(R.id.ivLandMehrGrafik).setVisibility(View.GONE);
        }
    }
    
    /**
     * Exactly one of the three layouts is visible. For the third panel, the contact texts are
     * written only when at least one slot is non-empty. The send button is enabled only when all
     * three are filled. For example, name and phone set with an empty first name shows the texts
     * but leaves the button disabled.
     */
    private void showCurrentView() {
        linearLayout1.setVisibility(current_view == DIE_SDK_VERSICHERUNGEN ? View.VISIBLE : View.GONE);
        linearLayout2.setVisibility(current_view == SERVICE_TELEFON ? View.VISIBLE : View.GONE);
        linearLayout3.setVisibility(current_view == RUCKRUFSERVICE ? View.VISIBLE : View.GONE);
        
        if(current_view == RUCKRUFSERVICE) {
            if(!isEmpty(kontaktperson)) {
                tvKontaktName.setText(kontaktperson[0]);
                tvKontaktVorname.setText(kontaktperson[1]);
                tvKontaktTelefone.setText(kontaktperson[2]);
            }
            ruckrufserviceButton2.setEnabled(isTotallyFilled());
        }
    }
    
    /**
     * Removes the items from the bundle so they are applied once; expects at least three
     * descriptors in the order name, first name, phone, the order mTableEditClickListener creates
     * them in.
     */
    private void mergeData(HashMap<String, Object> bundle) {
        InputFieldDescriptor[] items = (InputFieldDescriptor[]) bundle
                .remove("DATA_INPUT_KEY_ITEMS");
        
        kontaktperson[0] = items[0].value;
        kontaktperson[1] = items[1].value;
        kontaktperson[2] = items[2].value;
    }
    
    /**
     * Takes the picked contact's _ID, queries the phone rows with that contact id, and uses the
     * first row's display name and number. A slot is overwritten only by a non-empty value. With
     * no phone row nothing changes, and any exception is logged while the view stays as it was.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
          try {
            Uri contactData = data.getData();
            // This cursor comes from managedQuery, so the activity manages its lifecycle and it is
            // not closed here.
            Cursor cur = mActivity.managedQuery(contactData, null, null, 
                                                         null, null);
            ContentResolver contect_resolver = mActivity.getContentResolver();

            if (cur.moveToFirst()) {
            String id = cur.getString
              (cur.getColumnIndexOrThrow(BaseColumns._ID));

             Cursor phoneCur = contect_resolver.query
            (Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
             new String[] { id }, null);
             if (phoneCur.moveToFirst()) {
                 // Logs every column of the first phone row at debug level, tagged with the column
                 // name.
                 for (int i =0; i < phoneCur.getColumnCount(); i++) {
                             Log.d(phoneCur.getColumnName(i), " = " + phoneCur.getString(i));
                 }

                 String name = phoneCur.getString(phoneCur.getColumnIndex(Phone.DISPLAY_NAME));
                 String fname = "", lname = "";

                 if(name != null && name.length() > 0) {
                     // Splits at the last space. "Ab Cd Ef" gives the first name (slot 1) "Ab Cd"
                     // and the name (slot 0) "Ef". "Ab" or "Ab " has no usable space, so the
                     // trimmed whole name is the first name and the name stays as it was.
                     int idx = name.lastIndexOf(" ");
                     if(idx == -1 || idx >= name.length()-1) {
                         // just first name
                         fname = name.trim();
                     } else {
                         fname = name.substring(0, idx).trim();
                         lname = name.substring(idx+1, name.length()).trim();
                     }
                 }
                 
                 String no = phoneCur.getString(phoneCur
                         .getColumnIndex(Phone.NUMBER));

                 // Example: display name "Ab Cd Ef" with number "+1 (555) 01" fills the slots with
                 // "Ef", "Ab Cd" and "155501", because every non-digit is dropped.
                 kontaktperson[0] = lname != null && lname.length() > 0 ? lname : kontaktperson[0];
                 kontaktperson[1] = fname != null && fname.length() > 0 ? fname : kontaktperson[1];
                 kontaktperson[2] = no != null && no.length() > 0 ? no.replaceAll("[^0-9]", "") : kontaktperson[2];
                 phoneCur.close();
                 
                 // Refreshes the texts and the send button state; the return skips the close
                 // below, which covers the no-row case.
                 showCurrentView();
                 return;
             }
             phoneCur.close();
            }
           } catch (IllegalArgumentException e) {
               e.printStackTrace();
                   Log.e("IllegalArgumentException :: ",e.toString());
          } catch (Exception e) {
              e.printStackTrace();
                            Log.e("Error :: ",e.toString());
            }

        }
        
    }
    
    /**
     * True when every element is null or empty, and also for an empty array.
     */
    private boolean isEmpty(String[] arr) {
        for(int i=arr.length-1; i>=0; i--) {
            if(arr[i] != null && arr[i].length() > 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True only when every slot is non-null and non-empty.
     */
    private boolean isTotallyFilled() {
        for(int i=kontaktperson.length-1; i>=0; i--) {
            if(kontaktperson[i] == null || kontaktperson[i].length() == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds three descriptors from the current slots and stores them in savedState with a null
     * title and TYPE_KONTAKTPERSON, then opens the data input screen with that map. The edited
     * items come back under "DATA_INPUT_KEY_ITEMS" and are read by mergeData.
     */
    private View.OnClickListener mTableEditClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            saveState();
            Resources res = mActivity.getResources();
            InputFieldDescriptor[] descriptor = new InputFieldDescriptor[] {
                new InputFieldDescriptor(InputFieldDescriptor.TEXT, 
                        res.getString(R.string.name), 
                        kontaktperson[0]),
                        new InputFieldDescriptor(InputFieldDescriptor.TEXT, 
                        res.getString(R.string.vorname), 
                        kontaktperson[1]),
                        new InputFieldDescriptor(InputFieldDescriptor.NUMBER, 
                        res.getString(R.string.telefonnummer), 
                        kontaktperson[2]),
            };
            String title = null;
            int             inputType = DataInputScreen.TYPE_KONTAKTPERSON;
            
           if (descriptor != null) {
               // saveState recreates savedState with the view id and panel index, so the map
               // carries both these and the input keys.
               saveState();
               // init save state from descriptor
                savedState.put("DATA_INPUT_KEY_ITEMS", descriptor);
                savedState.put("DATA_INPUT_KEY_TITLE", title);
                savedState.put("DATA_INPUT_KEY_TYPE", inputType);

                // start new view
                mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_DATA_INPUT_SCREEN, savedState);
            }
        }
    };
    
    private View.OnClickListener btnCallClickListener = new View.OnClickListener() {
             public void onClick(View v) {
                 // Builds the URI from the tel_small string, a colon and the configured number
                 // with everything but plus and digits removed; "+1 555-01" becomes "+155501".
                 // ACTION_CALL dials directly and needs the CALL_PHONE permission.
                 String url = mActivity.getString(R.string.tel_small)+":"+mActivity.getString(R.string.telefonSDKPhoneNum).replaceAll("[^+0-9]", "");
                 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                 mActivity.startActivity(intent);
             }
         };
    
    private View.OnClickListener btnSendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            
            // The labels are joined with "%s" placeholders, which String.format fills in the order
            // name, first name, phone.
            String infoMessage = String.format(
                    mActivity.getString(R.string.ruckanfrage_android)+
                    "\n\n"+mActivity.getString(R.string.name) +
                    " %s\n"+
                    mActivity.getString(R.string.vorname) +
                    " %s\n" +
                    mActivity.getString(R.string.telefonnummer) +
                    " %s",
                    kontaktperson[0],
                    kontaktperson[1],
                    kontaktperson[2]
                    );
            
            // Hands the recipient, subject and formatted body to whichever app handles ACTION_SEND
            // for text/html.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
  			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"callback@insurer.example"});
  			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.ruckrufanfrage));
  			sendIntent.putExtra(Intent.EXTRA_TEXT, infoMessage);
  			sendIntent.setType("text/html");
  			mActivity.startActivity(sendIntent);
        }
    };
    
    @Override
    public void saveState() {
        // A new map each time, holding this screen's view id and "31" fixed at 2, the
        // RUCKRUFSERVICE index.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_SDK_FUR_INTERESSIERTE_CONCRETE);
        savedState.put("31", 2);
    }
}
