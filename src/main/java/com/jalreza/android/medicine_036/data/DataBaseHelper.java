package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Makes the database file that DbWork opens. A missing file is created from the SQL asset
 * DB_NAME + ".sql": its tables and the rows the app needs before any content update.
 */
public class DataBaseHelper {

	private final Context mContext;
	private final String mPath;
	private final String mName;

	public DataBaseHelper(Context context, String dbPath, String dbName) {
		mContext = context;
		mPath = dbPath;
		mName = dbName;
	}

	/**
	 * @return true if the database file was already there
	 */
	public boolean createDataBase() throws IOException {
		final File file = new File(mPath + mName);
		if (file.exists()) {
			return true;
		}
		file.getParentFile().mkdirs();

		final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		boolean created = false;
		db.beginTransaction();
		try {
			// statements end with ";" at the end of a line
			for (String statement : readAsset(mName + ".sql").split(";\\s*\n")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
			created = true;
		} finally {
			db.endTransaction();
			db.close();
			// a half-made file would pass as present on the next start
			if (!created) {
				file.delete();
			}
		}
		return false;
	}

	private String readAsset(String name) throws IOException {
		final StringBuilder sb = new StringBuilder();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(name), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("--")) {
					sb.append(line).append('\n');
				}
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
