/*
 * Copies user data out of the database during a schema upgrade and writes it back afterwards,
 * keeping it in memory in between. onUpgrade picks one of two readers by the old version number,
 * and each reader rebuilds backMap from scratch, turning every row into a String array and storing
 * the list under a fixed key. restoreFromBackup must then be called on the same instance, and it
 * inserts each stored list into its table with INSERT OR REPLACE. Every table is handled in its
 * own try block, so one failing query or insert is logged and the remaining tables still go
 * through.
 */
package com.jalreza.android.medicine_036.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompatibilityModule {

	/**
	 * Maps a table key to its saved rows, each row a String array in column order; null until
	 * onUpgrade runs, and replaced wholesale on each backup.
	 */
	private Map<String, ArrayList<String[]>> backMap = null;

	/**
	 * Only saves data and changes no table, so the caller has to rebuild the schema between this
	 * call and restoreFromBackup. The choice rests on oldVersion alone: 22 reads bioparams, menu
	 * and the tools tables by their old names, while 23 reads their _val counterparts.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// versions before 23 use the unlocalized table layout
		if (oldVersion < 23)
			makeBackUpUnlocalizedDB(db);
		else
			makeBackUpLocalizedDB(db);

	}

	/**
	 * Reads the pre-23 layout, taking from bioparams, menu, tools_hausapo and tools_reiseapo only
	 * the id plus one value column and storing them under the _val keys, so restoreFromBackup
	 * writes them into the newer tables; bmi_verlauf, bookmarks, drinks and schedule are read
	 * whole.
	 */
	private void makeBackUpUnlocalizedDB(SQLiteDatabase db) {
		String q;
		long startTime = System.currentTimeMillis();
		// A fresh map per call means a table whose query throws simply has no key, which
		// restoreFromBackup later meets as a null list.
		backMap = new HashMap<String, ArrayList<String[]>>();
		try {
			// The 6 is only the starting capacity; more rows are still added.
			ArrayList<String[]> bioparams_val = new ArrayList<String[]>(6);
			q = "SELECT id, value from bioparams";
			Cursor c = db.rawQuery(q, null);
			// moveToFirst returns false on an empty result, so an empty table yields an empty list
			// that is still stored under its key.
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					bioparams_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("bioparams_val", bioparams_val);
			System.out.println("makeBackUp success in bioparams_val; rows = "
					+ bioparams_val.size());
		} catch (Exception e) {
			// A failing query, such as one against a table this database lacks, lands here and
			// leaves no key for bioparams_val; the next table is still tried.
			System.out.println("makeBackUp Exception in bioparams_val");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> bmi_verlauf = new ArrayList<String[]>();
			q = "SELECT * from bmi_verlauf";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Seven columns by position: an int, a float, four ints and a string; a stored
					// float of 22.5 becomes the string "22.5". The restore statement binds exactly
					// seven values, so the two must change together.
					String[] vals = { Integer.toString(c.getInt(0)),
							Float.toString(c.getFloat(1)),
							Integer.toString(c.getInt(2)),
							Integer.toString(c.getInt(3)),
							Integer.toString(c.getInt(4)),
							Integer.toString(c.getInt(5)), c.getString(6) };
					bmi_verlauf.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("bmi_verlauf", bmi_verlauf);
			System.out.println("makeBackUp success in bmi_verlauf; rows = "
					+ bmi_verlauf.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in bmi_verlauf");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> bookmarks = new ArrayList<String[]>();
			q = "SELECT * from bookmarks";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Four values with the text column third; the order must match the column
					// order of bookmarks, since restore inserts without naming columns.
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)), c.getString(2),
							Integer.toString(c.getInt(3)) };
					bookmarks.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("bookmarks", bookmarks);
			System.out.println("makeBackUp success in bookmarks; rows = "
					+ bookmarks.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in bookmarks");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> drinks = new ArrayList<String[]>();
			q = "SELECT * from drinks";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Only the first column is read as an int; the other three are copied as
					// strings.
					String[] vals = { Integer.toString(c.getInt(0)),
							c.getString(1), c.getString(2), c.getString(3) };
					drinks.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("drinks", drinks);
			System.out.println("makeBackUp success in drinks; rows = "
					+ drinks.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in drinks");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> menu_val = new ArrayList<String[]>();
			// Only id and barPosition are saved from menu; they become the two values inserted
			// into menu_val.
			q = "SELECT id,barPosition from menu";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					menu_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("menu_val", menu_val);
			System.out.println("makeBackUp success in menu_val; rows = "
					+ menu_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in menu_val");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> schedule = new ArrayList<String[]>();
			q = "SELECT * from schedule";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Five values (int, two strings, int, string), matching the five placeholders
					// used for schedule on restore.
					String[] vals = { Integer.toString(c.getInt(0)),
							c.getString(1), c.getString(2),
							Integer.toString(c.getInt(3)), c.getString(4) };
					schedule.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("schedule", schedule);
			System.out.println("makeBackUp success in schedule; rows = "
					+ schedule.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in schedule");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> tools_hausapo_val = new ArrayList<String[]>();
			// state is the second value of each pair, restored as the second column of
			// tools_hausapo_val.
			q = "SELECT id, state from tools_hausapo";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					tools_hausapo_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("tools_hausapo_val", tools_hausapo_val);
			System.out.println("makeBackUp success in tools_hausapo_val; rows = "
					+ tools_hausapo_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_hausapo_val");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> tools_reiseapo_val = new ArrayList<String[]>();
			q = "SELECT id, state from tools_reiseapo";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					tools_reiseapo_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("tools_reiseapo_val", tools_reiseapo_val);
			System.out.println("makeBackUp success in tools_reiseapo_val; rows = "
					+ tools_reiseapo_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_reiseapo_val");
			e.printStackTrace();
		}

		// Logs how long the whole backup took, in milliseconds, from startTime.
		System.out.println("makeBackUp finished! Lenght in TimeMillis="
				+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * Reads the layout of version 23 and later, where the _val tables exist under the same names
	 * as the map keys, so the data goes back into the table it came from.
	 */
	private void makeBackUpLocalizedDB(SQLiteDatabase db) {
		String q;
		long startTime = System.currentTimeMillis();
		backMap = new HashMap<String, ArrayList<String[]>>();
		try {
			ArrayList<String[]> bioparams_val = new ArrayList<String[]>(6);
			// Only columns 0 and 1 are kept, both as ints; restore inserts two values without
			// column names, so the target table must have exactly two columns.
			q = "SELECT * from bioparams_val";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					bioparams_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("bioparams_val", bioparams_val);
			System.out.println("makeBackUp success in bioparams_val; rows = "
					+ bioparams_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in bioparams_val");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> bmi_verlauf = new ArrayList<String[]>();
			q = "SELECT * from bmi_verlauf";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Built exactly as in the pre-23 path.
					String[] vals = { Integer.toString(c.getInt(0)),
							Float.toString(c.getFloat(1)),
							Integer.toString(c.getInt(2)),
							Integer.toString(c.getInt(3)),
							Integer.toString(c.getInt(4)),
							Integer.toString(c.getInt(5)), c.getString(6) };
					bmi_verlauf.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("bmi_verlauf", bmi_verlauf);
			System.out.println("makeBackUp success in bmi_verlauf; rows = "
					+ bmi_verlauf.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in bmi_verlauf");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> bookmarks = new ArrayList<String[]>();
			q = "SELECT * from bookmarks";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)), c.getString(2),
							Integer.toString(c.getInt(3)) };
					bookmarks.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("bookmarks", bookmarks);
			System.out.println("makeBackUp success in bookmarks; rows = "
					+ bookmarks.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in bookmarks");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> drinks = new ArrayList<String[]>();
			q = "SELECT * from drinks";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							c.getString(1), c.getString(2), c.getString(3) };
					drinks.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("drinks", drinks);
			System.out.println("makeBackUp success in drinks; rows = "
					+ drinks.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in drinks");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> menu_val = new ArrayList<String[]>();
			// menu_val is read by its own name here, whereas the older path reads menu and picks
			// two columns.
			q = "SELECT * from menu_val";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					menu_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("menu_val", menu_val);
			System.out.println("makeBackUp success in menu_val; rows = "
					+ menu_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in menu_val");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> schedule = new ArrayList<String[]>();
			q = "SELECT * from schedule";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							c.getString(1), c.getString(2),
							Integer.toString(c.getInt(3)), c.getString(4) };
					schedule.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("schedule", schedule);
			System.out.println("makeBackUp success in schedule; rows = "
					+ schedule.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in schedule");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> tools_hausapo_val = new ArrayList<String[]>();
			// As for bioparams_val, the first two columns are kept as ints.
			q = "SELECT * from tools_hausapo_val";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					tools_hausapo_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("tools_hausapo_val", tools_hausapo_val);
			System.out.println("makeBackUp success in tools_hausapo_val; rows = "
					+ tools_hausapo_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_hausapo_val");
			e.printStackTrace();
		}

		try {
			ArrayList<String[]> tools_reiseapo_val = new ArrayList<String[]>();
			q = "SELECT * from tools_reiseapo_val";
			Cursor c = db.rawQuery(q, null);
			if (c != null && c.moveToFirst()) {
				do {
					String[] vals = { Integer.toString(c.getInt(0)),
							Integer.toString(c.getInt(1)) };
					tools_reiseapo_val.add(vals);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			backMap.put("tools_reiseapo_val", tools_reiseapo_val);
			System.out.println("makeBackUp success in tools_reiseapo_val; rows = "
					+ tools_reiseapo_val.size());
		} catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_reiseapo_val");
			e.printStackTrace();
		}

		System.out.println("makeBackUp finished! Lenght in TimeMillis="
				+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * Does nothing until a backup has filled backMap, so calling it without onUpgrade, or after a
	 * backup where every query failed, writes nothing. Each value is bound as a string through
	 * execSQL's argument array.
	 */
	public void restoreFromBackup(SQLiteDatabase db) {
		long startTime;

		if (backMap != null && !backMap.isEmpty()) {
			startTime = System.currentTimeMillis();
			try {
				String statement;
				ArrayList<String[]> bioparams_val = backMap
						.get("bioparams_val");
				// A missing key yields null here, and the for-each throws a NullPointerException
				// that the catch below logs, so that table is skipped.
				for (String[] strings : bioparams_val) {
					// INSERT OR REPLACE lets a restored row overwrite a row the new schema already
					// holds with the same primary or unique key, instead of aborting on the
					// conflict.
					statement = "INSERT OR REPLACE INTO bioparams_val VALUES (?,?)";
					db.execSQL(statement, strings);
				}
				System.out
						.println("restoreFromBackup success in bioparams_val; rows = "
								+ bioparams_val.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in bioparams_val");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> bmi_verlauf = backMap.get("bmi_verlauf");
				for (String[] strings : bmi_verlauf) {
					// Seven placeholders, one for each entry of the arrays built in the backup
					// methods.
					statement = "INSERT OR REPLACE INTO bmi_verlauf VALUES (?,?,?,?,?,?,?)";
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in bmi_verlauf; rows = "
						+ bmi_verlauf.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in bmi_verlauf");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> bookmarks = backMap.get("bookmarks");
				for (String[] strings : bookmarks) {
					statement = "INSERT OR REPLACE INTO bookmarks VALUES (?,?,?,?)";
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in bookmarks; rows = "
						+ bookmarks.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in bookmarks");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> drinks = backMap.get("drinks");
				for (String[] strings : drinks) {
					statement = "INSERT OR REPLACE INTO drinks VALUES (?,?,?,?)";
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in drinks; rows = "
						+ drinks.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in drinks");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> menu_val = backMap.get("menu_val");
				// Rows saved from menu in the pre-23 path land here too, as id and barPosition.
				for (String[] strings : menu_val) {
					statement = "INSERT OR REPLACE INTO menu_val VALUES (?,?)";
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in menu_val; rows = "
						+ menu_val.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in menu_val");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> schedule = backMap.get("schedule");
				for (String[] strings : schedule) {
					// Five placeholders for the five schedule values.
					statement = "INSERT OR REPLACE INTO schedule VALUES (?,?,?,?,?)";
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in schedule; rows = "
						+ schedule.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in schedule");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> tools_hausapo_val = backMap
						.get("tools_hausapo_val");
				// Fed either from tools_hausapo's id and state columns or from the first two
				// columns of tools_hausapo_val, depending on which backup ran.
				for (String[] strings : tools_hausapo_val) {
					statement = "INSERT OR REPLACE INTO tools_hausapo_val VALUES (?,?)";
					db.execSQL(statement, strings);
				}
				System.out
						.println("restoreFromBackup success in tools_hausapo_val; rows = "
								+ tools_hausapo_val.size());
			} catch (Exception e) {
				System.out.println("restoreFromBackup Exception in tools_hausapo_val");
				e.printStackTrace();
			}
			try {
				String statement;
				ArrayList<String[]> tools_reiseapo_val = backMap
						.get("tools_reiseapo_val");
				for (String[] strings : tools_reiseapo_val) {
					// Two values per row, for the id and state pair saved from either
					// tools_reiseapo or tools_reiseapo_val.
					statement = "INSERT OR REPLACE INTO tools_reiseapo_val VALUES (?,?)";
					db.execSQL(statement, strings);
				}
				System.out
						.println("restoreFromBackup success in tools_reiseapo_val; rows = "
								+ tools_reiseapo_val.size());
			} catch (Exception e) {
				System.out.println("tools_reiseapo_val Exception in tools_reiseapo_val");
				e.printStackTrace();
			}

			// Time since startTime, which is set only when there was something to restore.
			System.out.println("tools_reiseapo_val finished! Lenght in TimeMillis="
					+ (System.currentTimeMillis() - startTime));
		}

	}
}
