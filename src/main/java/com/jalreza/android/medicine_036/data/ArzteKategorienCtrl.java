/*
 * Loads two semicolon-separated UTF-8 raw resources into row lists for the doctor search when
 * constructed, and the getters hand back those same lists. fachgebiet and fachklinik each start
 * with a shared "no selection" row. allCategories holds that row, then a header row before each
 * file's rows, in file order. If reading fails, the exception is printed and lists not yet made
 * stay null.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;

import com.jalretia.android.medicine_036_sp.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import au.com.bytecode.opencsv.CSVReader;

/**
 * <code><pre>
 * CLASS:
 * Reads data from files
 * fachgebiete.csv and fachklinik.csv and provides them for views.
 *
 * 
 * RESPONSIBILITIES:
 * Category lists for the doctor search.
 * 
 * </pre></code>
 */
public class ArzteKategorienCtrl {
    private ArrayList<String[]> fachgebiet;
    private ArrayList<String[]> fachklinik;
    private ArrayList<String[]> allCategories;
    @SuppressWarnings("unused")
    private Context context;

    public ArzteKategorienCtrl(Context context) {
        this.context = context;

        try {
            InputStream is;
            String fachKey[];
            // This array object is put into allCategories, fachgebiet and fachklinik, so a change
            // to it shows in all three.
            String fachAll[]     = new String[3];
            String fachValue[];

            fachAll[0] = context.getString(R.string.arztsuche_keine_auswahl);
            fachAll[1] = " ";
            fachAll[2] = " ";
            fachValue = fachAll;
            
            // With files of 2 and 3 data rows, allCategories ends with 1+1+2+1+3 = 8 rows,
            // fachgebiet with 3 and fachklinik with 4.
            allCategories = new ArrayList<String[]>();
            allCategories.add(fachValue);
            
            fachKey   = new String[3];
            fachKey[0] = context.getString(R.string.arztsuche_fachgebiet);
            fachKey[1] = " ";
            fachKey[2] = " ";
            fachValue = fachKey;
            allCategories.add(fachValue);

            fachgebiet = new ArrayList<String[]>();
            fachgebiet.add(fachAll);

            String nextLine[];
            is = context.getResources().openRawResource(R.raw.fachgebiete);
            Reader rd = new BufferedReader(new InputStreamReader(is, "UTF8"));
            // Fields are split on ';' and quoted with '"', and the first line of each file is
            // skipped.
            CSVReader reader = new CSVReader(rd, ';', '\"', 1);

            while ((nextLine = reader.readNext()) != null) {
                fachgebiet.add(nextLine);
                allCategories.add(nextLine);            
            }

            try {
                // Close failures are only printed, so they do not stop the second file from
                // loading.
                reader.close();
                if (is != null) {is.close();}    
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // A fresh array is needed here because the previous header array is still held in
            // allCategories.
            fachKey         = new String[3];
            fachKey[0]       = context.getString(R.string.arztsuche_fachklinik);
            fachKey[1]       = " ";
            fachKey[2]       = " ";
            fachValue     = fachKey;
            allCategories.add(fachValue);

            fachklinik = new ArrayList<String[]>();
            fachklinik.add(fachAll);

            is = context.getResources().openRawResource(R.raw.fachklinik);
            rd = new BufferedReader(new InputStreamReader(is, "UTF8"));
            reader = new CSVReader(rd, ';', '\"', 1);

            while ((nextLine = reader.readNext()) != null) {
                fachklinik.add(nextLine);
                allCategories.add(nextLine);
            }

            try {
                reader.close();
                if (is != null) {is.close();}
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy; it is null if the constructor failed before creating it.
     */
    public ArrayList<String[]> getFachgebietList() {
        return fachgebiet;
    }

    public ArrayList<String[]> getFachklinikList() {
        return fachklinik;
    }
    
    public ArrayList<String[]> getAllLists() {
        return allCategories;
    }
}
