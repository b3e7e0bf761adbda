/*
 * Plain glossary entry record; content starts null and bHasParent false.
 */
package com.jalreza.android.medicine_036.data;

public class Glossary {
	public int id;
	public String title;
	public String content;
	public boolean bHasParent;
	
	public Glossary(int id, String title) {
		this.id = id;
		this.title = title;
		bHasParent = false;
	}
	
}
