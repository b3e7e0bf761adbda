/*
 * Base of the app's Robolectric tests. Subclasses start MedicineActivity with start() or
 * startAtMenu(), drive it with clicks, tap() and idle(), and read back state through DbWork
 * queries and list rows. Two @After methods undo each test: one stops the optional content server
 * and the other takes the activity through pause, stop and destroy. The controller field is the
 * one shared piece of state between start(), restart() and closeApp().
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.MedDBUpdaterThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ContentServer;

/**
 * Starts the app from a removed sdcard/ as the launcher does; background tasks of the screens
 * run at once, their results on the next idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set by start() and cleared by closeApp(). A non-null value means an activity is still
	 * running.
	 */
	protected ActivityController<MedicineActivity> controller;
	private ContentServer server;

	@Before
	public void removeSdcard() {
		deleteTree(new File("sdcard"));
		// With this executor, each AsyncTask's background work runs inside execute() on the
		// calling thread, so no test has to wait on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void deleteTree(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion. On
		// a first run with no sdcard folder, the final delete simply returns false.
		final File children[] = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// A directory can only be removed once it is empty, so the delete comes after its
		// children.
		f.delete();
	}

	/** The content server's stand-in on the example folder, where stubs/hosts sends the app. */
	protected void startServer() throws Exception {
		// Port 80 is the default HTTP port, so addresses that give no port reach this server.
		server = new ContentServer(new File("stubs/server/example"), 80);
		server.start();
	}

	/** The forms that the insurer's mail service has received. */
	protected List<Map<String, String>> mails() {
		return server.mails();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			// Nulling the field lets a test that never started a server pass the null check.
			server = null;
		}
	}

	@After
	public void closeApp() {
		if (controller != null) {
			// restart() depends on this to leave no running activity before the next one is built.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	protected MedicineActivity start() {
		// setup() creates, starts, resumes and shows the activity. idle() then runs whatever its
		// start posted to the main looper.
		controller = Robolectric.buildActivity(MedicineActivity.class).setup();
		idle();
		return controller.get();
	}

	/** The app at its main menu, through the start screen's button. */
	protected MedicineActivity startAtMenu() {
		final MedicineActivity a = start();
		// performClick calls the listener directly, without any touch events.
		a.findViewById(R.id.buttonMainMenu).performClick();
		idle();
		return a;
	}

	protected MedicineActivity restart() {
		closeApp();
		return start();
	}

	/** Waits for the content update that the start began to end. */
	protected static void awaitContentUpdate() throws InterruptedException {
		// The updater is found by its type among the live threads. A thread that has not started
		// yet is not seen. The timed join gives up after 10 s, even if the update is still
		// running.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MedDBUpdaterThread) {
				t.join(10000);
			}
		}
	}

	/** Lets the app's threads work until the query has rows, for at most 10 s. */
	protected static void waitForRows(DbWork db, String sql) throws InterruptedException {
		// The wait is bounded at 100 rounds of 100 ms. Each round also idles the main looper so
		// that results posted there are applied. On timeout the loop ends silently and leaves the
		// failure to the caller's assertion.
		for (int i = 0; i < 100 && count(db, sql) == 0; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	protected static int count(DbWork db, String sql) {
		final Cursor c = db.executeQuery(sql);
		final int n = c.getCount();
		c.close();
		return n;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap at the centre of the view where it shows on the screen (a view of no size takes none). */
	protected static void tap(View v) {
		final int loc[] = new int[2];
		v.getLocationInWindow(loc);
		// The centre is in window coordinates. For example, a 100×40 view at (20, 300) is tapped
		// at (70, 320).
		final float x = loc[0] + v.getWidth() / 2f;
		final float y = loc[1] + v.getHeight() / 2f;
		final long now = SystemClock.uptimeMillis();
		// Both events share one time and one point, so the view sees a tap with no movement. They
		// go to the root view so that its hit testing picks the target.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Opens the first row's delete button and closes it with its icon, lets the slide end, then
	 * opens the second row's: the first stays closed.
	 */
	protected static void assertAClosedDeleteButtonStaysClosed(View first, View second, int icon) {
		// The button is taken before the clicks so that it can still be checked after the second
		// row opens its own.
		final View button = first.findViewById(R.id.buttonRealDelete);
		first.findViewById(icon).performClick();
		first.findViewById(icon).performClick();
		// the slide-out's end, which the screen's frames would reach
		final Animation animation = button.getAnimation();
		final long now = SystemClock.uptimeMillis();
		animation.getTransformation(now, new Transformation());
		// The first call starts the animation's clock at now. The second, a full duration later,
		// completes it, so its end handling runs without any frames.
		animation.getTransformation(now + animation.getDuration(), new Transformation());
		second.findViewById(icon).performClick();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.buttonRealDelete).getVisibility());
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** A topic with its chapters (each text long enough to show) filed under the article types. */
	protected static void addTopic(MedicineActivity a, int id, String title, String[] chapters, int... types) {
		a.getDB().addTopic(id, title, "", "2026-01-01", "");
		for (String chapter : chapters) {
			// The chapter name is written into two of the glossary fields and also opens the HTML
			// body.
			a.getDB().addGlossary(id, chapter, "", chapter, "<p>" + chapter + ": texto del capítulo.</p>");
		}
		for (int type : types) {
			// One article_categories row is written per type, and it links the topic to that tab.
			// Passing no types links it to none.
			a.getDB().executeDDL("INSERT INTO article_categories (topic_id, type_id) VALUES (?, ?)", new Object[] { id, type });
		}
	}

	/** The texts of the list's rows as they show, adapter row by row. */
	protected static ArrayList<String> rows(ListView list) {
		final ArrayList<String> rows = new ArrayList<String>();
		// getView with no recycled view builds each row afresh, so rows that are off screen are
		// read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(firstText(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static String firstText(View v) {
		if (v instanceof TextView) {
			return text(v);
		}
		// Only the first child at each level is followed, so the row's text must lie on that path.
		return firstText(((ViewGroup) v).getChildAt(0));
	}
}
