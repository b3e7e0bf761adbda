/*
 * Keeps one process-wide key/value store of app settings, loaded from a private SharedPreferences
 * file when first requested and written back as a whole. getInstance builds the single instance,
 * and its constructor reads the serialized Hashtable into dict. Callers then read through
 * getObject or containsKey, change dict, and call save to persist it. The font-height accessors
 * wrap this for one key, and setFontHeight saves right away.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalreza.android.medicine_036.data.ObjectSerializer;

import java.util.Hashtable;

public class Settings {
	
    /**
     * Laufenden Zustände und Einstellungen
     */
    
    public final static int MIT_PARTNER_POLICE = 1;
    public final static int DAUER_POLICE = 0;
    public final static int SINGLE_POLICE = 0;
    public final static int FAMILIEN_POLICE = 2;
    public final static int KALENDARJAHRES_POLICE = 1;
    
    public final static int TRINK_WENIG = 0;
    public final static int TRINK_NORMAL = 1;
    public final static int TRINK_VIEL = 2;
    public final static int GEGESSEN_NICHTS = 0;
    public final static int GEGESSEN_NORMAL = 1;
    public final static int GEGESSEN_VIEL = 2;
    
    public final static int SEX_FRAU = 1;
    public final static int SEX_HERR = 0;
    
    /**
     * Font height bounds. getFontHeight falls back to the minimum when nothing is stored, while
     * setFontHeight stores whatever it is given.
     */
    public static final int ARTICLE_MIN_FONT_HEIGHT = 13;
    public static final int ARTICLE_MAX_FONT_HEIGHT = 25;
    
    public final static String KEY_ARTICLE_FONT_HEIGHT = "ARTICLE_FONT_HEIGHT";
    
    private static Settings instance = null;
    
    final String SHARED_PREFS_FILE = "PREFS_SETTINGS_INTERNAL";
    final String SHARED_PREFS_DICT = "DICT";
    
    /**
     * Werte-Sammlung, Key>Value
     */
    public Hashtable<String,Object> dict;
    
    private Context context = null;
    
    /*
     * Konstruktor Singelton
     */
    private Settings(Context context) {
        this.context = context;            
        this.readSettings();
    }
    
    /**
     * The context from the first call is kept for all later reads and saves; contexts passed in
     * later calls are ignored.
     */
    public static Settings getInstance(Context context){
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }
    
    public boolean containsKey(String settingName){
        return dict.containsKey(settingName);
    }
    
    public Object getObject(String settingName){
        if (dict.containsKey(settingName)){
            return dict.get(settingName);
        }
        
        return null;
    }
    
    private void readSettings(){
        this.dict = new Hashtable<String, Object>();
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        // The default for a missing key is a serialized empty table, so a first run deserializes
        // to an empty dict. If deserializing fails, dict stays the empty Hashtable created above.
        try {
            Hashtable<String,Object> aHashtable = (Hashtable<String,Object>)ObjectSerializer.deserialize(
                prefs.getString(SHARED_PREFS_DICT, ObjectSerializer.serialize(new Hashtable<String,Object>())));
            dict = aHashtable;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void save(){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        
        try {
            // The whole dict is serialized again on every save, and commit writes synchronously.
            edit.putString(SHARED_PREFS_DICT, ObjectSerializer.serialize(dict));
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public int getFontHeight(){
        Integer ret = (Integer) getObject(KEY_ARTICLE_FONT_HEIGHT);
        return ret == null ? ARTICLE_MIN_FONT_HEIGHT : ret.intValue();
    }
    
    public void setFontHeight(int newHeight){
        dict.put(KEY_ARTICLE_FONT_HEIGHT, newHeight);
        save();
    }
}
