/*
 * Pairs a certificate type code with a year.
 */
package com.jalreza.android.medicine_036.views.sdk;

class BeschCertificate {

	int type;
	int year;
	
	public BeschCertificate(int type, int year) {
		this.type = type;
		this.year = year;
	}
}
