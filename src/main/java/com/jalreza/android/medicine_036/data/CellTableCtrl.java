/*
 * Loads two semicolon-separated raw resources into memory once, in the constructor, and hands out
 * the parsed rows through two getters. Each row is one String array of cell values as opencsv
 * splits it, and no line is skipped, so row 0 is the file's first line, header or not.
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

public class CellTableCtrl {

    private Context mcontext;

    /**
     * Rows of the pollenflugkalender resource in file order; stays null if the constructor fails
     * before creating it.
     */
    private ArrayList<String[]> pollenCells;

    private ArrayList<String[]> saisonCells;

    public CellTableCtrl(Context context) {
        mcontext = context;
        try {
            pollenCells = new ArrayList<String[]>();
            InputStream is = context.getResources().openRawResource(R.raw.pollenflugkalender);
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
            // Semicolon separator, double-quote quoting and 0 lines skipped, so any header line
            // lands in the list too.
            CSVReader reader1 = new CSVReader(reader, ';', '\"', 0);
            String[] line;
            while ((line = reader1.readNext()) != null) {
                pollenCells.add(line);
            }
            try {
                reader1.close();
                if (null != is) {
                    is.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Only reached after the first file has parsed, so an exception there leaves this list
            // null as well.
            saisonCells = new ArrayList<String[]>();
            is = context.getResources().openRawResource(R.raw.saisontabelle);
            reader = new BufferedReader(new InputStreamReader(is, "UTF8"));

            CSVReader reader2 = new CSVReader(reader, ';', '\"', 0);
            while ((line = reader2.readNext()) != null) {
                saisonCells.add(line);
            }
            try {
                reader2.close();
                if (null != is) {
                    is.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public ArrayList<String[]> getPollenCellsList() {
        return pollenCells;
    }

    public ArrayList<String[]> getSaisonCellsList() {
        return saisonCells;
    }
}
