/*
 * Holds one address entry as plain strings that the constructor sets once, with no checks or
 * conversion.
 */
package com.jalreza.android.medicine_036.views.sdk;

/**
 * Daten-Item für Adressen
 */
class Verwaltung {
    String id;
    String nameVorname;
    String nameNachname;
    String addresseStrasse;
    String addresseNummer;
    String addressePlz;
    String addresseOrt;
    String nummernTelefon;
    String nummernFax;
    String locY;
    String locX;

    /**
     * Arguments go to the fields in the same order. y comes before x, and the coordinates stay
     * strings, so callers must pass them in that order.
     */
    public Verwaltung(String ID, String vorname, String nachname, String strasse, String nummer, String plz, String ort, String telefon, String fax, String y, String x) {
        super();
        
        this.id = ID;
        this.nameVorname = vorname;
        this.nameNachname = nachname;
        this.addresseStrasse = strasse;
        this.addresseNummer = nummer;
        this.addressePlz = plz;
        this.addresseOrt = ort;
        this.nummernTelefon = telefon;
        this.nummernFax = fax;
        this.locY = y;
        this.locX = x;
        
    }
}
