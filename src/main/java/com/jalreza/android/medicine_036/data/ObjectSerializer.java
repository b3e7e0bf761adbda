/*
 * Turns a Serializable into one line of text and back: Java object serialization produces bytes,
 * and Base64 without line breaks makes them fit a string value. Both methods must use the same
 * NO_WRAP flag to round-trip.
 */
package com.jalreza.android.medicine_036.data;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a String that SharedPreferences can keep, and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String str) throws IOException {
		final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as IOException, so callers handle a single exception
			// type.
			throw new IOException("Deserialization error: " + e.getMessage());
		} finally {
			in.close();
		}
	}
}
