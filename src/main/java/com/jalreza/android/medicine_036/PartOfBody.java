/*
 * Axis-aligned rectangle, carrying an id and a position, that hit-tests a point.
 */
package com.jalreza.android.medicine_036;

class PartOfBody
{
	public int id;
	public float XMIN;
	public float XDIF;
	public float YMIN;
	public float YDIF;
	public int pos;
	
	public PartOfBody(int id, int pos, float XMIN, float XDIF, float YMIN, float YDIF){
		this.id = id;
		this.XMIN = XMIN;
		this.XDIF = XDIF;
		this.YMIN = YMIN;
		this.YDIF = YDIF;
		this.pos = pos;
	}
	
	public boolean isInBorder(float x, float y){
		// Bounds are exclusive: with XMIN 10 and XDIF 20, only an x strictly between 10 and 30
		// matches.
		return x>XMIN && x<(XMIN+XDIF) && y>YMIN && y<(YMIN+YDIF);
	}

}
