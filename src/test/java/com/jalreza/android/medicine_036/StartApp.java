/*
 * Runs the whole app on the JVM rather than testing it. It serves the example content folder on
 * port 80 when it can and launches MedicineActivity with the launcher's intent. It then advances
 * the main looper for about three seconds, prints every visible text and renders the window into a
 * PNG file.
 */
package com.jalreza.android.medicine_036;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.ContentServer;

/**
 * Not a test: the README's start command. It starts the content server's stand-in on the example
 * folder, launches the app in its host, Robolectric, as the launcher does, lets the splash pass,
 * prints the texts on screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = null;
		// If creating or starting the server throws IOException, the run goes on and the app finds
		// no content server.
		try {
			server = new ContentServer(new File("stubs/server/example"), 80);
			server.start();
		} catch (IOException e) {
			System.out.println("no content server on port 80 (" + e + "): the app runs without it");
		}
		final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final MedicineActivity a = Robolectric.buildActivity(MedicineActivity.class, launch).setup().get();
		// the splash stays at least 2 s; the tip and the content update come meanwhile
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (server != null) {
			server.stop();
		}

		final View root = a.getWindow().getDecorView();
		printTexts(root);
		final Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		final FileOutputStream out = new FileOutputStream("target/screen.png");
		// ARGB_8888 keeps four bytes per pixel. The quality of 100 has no effect for PNG, which is
		// lossless.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
	}

	/**
	 * Walks the view tree depth first in child order. A hidden view ends the walk for its whole
	 * subtree, since isShown() is false for it and everything under it. Empty texts are skipped.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
