/*
 * Builds the app's SQLite database file the first time it is missing by running the statements of
 * a bundled SQL script inside one transaction. It also copies the conditions document into the
 * same folder from the assets. createDataBase is the only entry point; readAsset supplies the
 * script text and copyAsset writes the document. The returned flag tells the caller whether the
 * file was already there, and a script that fails part-way leaves no file behind.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalreza.android.medicine_036.views.sdk.AuslandsKranken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Makes the database file that DbWork opens. A missing file is created from the SQL asset
 * DB_NAME + ".sql": its tables and the rows the app needs before any content update. The
 * travel insurance's conditions, which its e-mail attaches, are copied beside it from the assets.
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
		// mPath is joined to the name with no separator added, so it must already end with one,
		// e.g. a folder path ending in "/" plus "med.db".
		final File file = new File(mPath + mName);
		file.getParentFile().mkdirs();
		// The copy runs before the existence check, so the document also reaches the folder for
		// users whose database already exists; copyAsset itself skips a copy that is there.
		copyAsset(AuslandsKranken.PDF_FILE_BEDINGUNGEN);
		if (file.exists()) {
			return true;
		}

		// Opening creates the empty file on disk, so from here until the commit any failure has to
		// remove it again.
		final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		boolean created = false;
		db.beginTransaction();
		try {
			// statements end with ";" at the end of a line
			for (String statement : readAsset(mName + ".sql").split(";\\s*\n")) {
				// Pieces that are only whitespace, such as what follows the last statement's split
				// point, are skipped, so only real statements reach execSQL.
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
			// Set only after every statement ran and the transaction was marked successful; an
			// exception from execSQL leaves it false, so the finally block deletes the file.
			created = true;
		} finally {
			db.endTransaction();
			db.close();
			// a half-made file would pass as present on the next start
			if (!created) {
				file.delete();
			}
		}
		// false tells the caller the database was just built from the script.
		return false;
	}

	/** Copies the asset into the data folder unless it is there. */
	private void copyAsset(String name) throws IOException {
		// An existing copy is never overwritten, even if the asset itself differs.
		final File target = new File(mPath + name);
		if (target.exists()) {
			return;
		}
		final InputStream in = mContext.getAssets().open(name);
		try {
			final OutputStream out = new FileOutputStream(target);
			try {
				// Streams the asset in 4096-byte chunks until read returns -1 at the end.
				final byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the asset as UTF-8 line by line, drops lines that start with "--" and rejoins the rest
	 * with '\n', which the ";\s*\n" split in createDataBase relies on; a "--" comment after code
	 * on the same line is kept.
	 */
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
