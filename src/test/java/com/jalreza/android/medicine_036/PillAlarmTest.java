/*
 * Robolectric tests of the pill alarms: entering them through the data-input screen, the alarm
 * list in My profile, and the background check that fires alarms that are due. Alarms reach the
 * schedule table either through the UI (addAlarm) or by direct insert (addDueAlarm). The firing
 * path is app start or boot, then DPService, then a 60-second repeating AlarmManager entry, then
 * RepeatingAlarmService, which posts one notification per due alarm and starts PillenAlarmDialog.
 * Row 0 of the alarm list opens a new alarm, so stored alarms begin at position 1, and list rows
 * are read through the adapter with freshly built views.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.AlarmService.DPService;
import com.jalreza.android.medicine_036.AlarmService.MyRebootReceiver;
import com.jalreza.android.medicine_036.AlarmService.PillenAlarmDialog;
import com.jalreza.android.medicine_036.AlarmService.RepeatingAlarmService;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.views.profile.PillenalarmView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

public class PillAlarmTest extends AppTest {

	private static ListView alarms(MedicineActivity a) {
		return (ListView) a.findViewById(R.id.listViewTests);
	}

	/** The alarm list from My profile. */
	private MedicineActivity startAtAlarms() {
		// Main-menu tile 3 opens My profile, and its pill-alarm entry opens the list.
		final MedicineActivity a = startAtMenu();
		a.findViewById(R.id.MainMenuButton3).findViewById(R.id.MainMenuBtnLLImage).performClick();
		a.findViewById(R.id.linearLayoutPillenalarm).performClick();
		idle();
		assertTrue(a.getMiddleView() instanceof PillenalarmView);
		return a;
	}

	/** The editor of row 0: a medicine, the days (all on at first) with some switched off, the time one hour on. */
	private static String addAlarm(MedicineActivity a, String medicine, int... daysOff) {
		alarms(a).performItemClick(null, 0, 0);
		idle();
		assertTrue(a.getMiddleView() instanceof DataInputScreen);
		((EditText) a.findViewById(R.id.row0).findViewById(R.id.inputText)).setText(medicine);
		final LinearLayout days = (LinearLayout) a.findViewById(R.id.linearLayout2);
		// The seven day toggles must be laid out with a real width before they are tapped.
		for (int day = 0; day < 7; day++) {
			assertTrue(days.getChildAt(day).getWidth() > 0);
		}
		// Each listed index toggles that day off; index 6 is the last toggle in the row.
		for (int day : daysOff) {
			tap(days.getChildAt(day));
		}
		final EditText time = (EditText) a.findViewById(R.id.row2).findViewById(R.id.inputText);
		// The time field is focused before the drag, so the text read back afterwards is the value
		// set by wheel1.
		time.requestFocus();
		final View hours = a.findViewById(R.id.wheel1);
		// One item is 36 density-independent pixels; moving step + 1 pixels up, for example 37
		// pixels at density 1, carries the wheel just past one item.
		final float step = 36 * hours.getResources().getDisplayMetrics().density;
		final long now = SystemClock.uptimeMillis();
		hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 - step - 1, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100 - step - 1, 0));
		// The wheel's result is returned so that assertions compare against it rather than against
		// a clock-dependent literal.
		final String set = time.getText().toString();
		a.findViewById(R.id.buttonGoBack).performClick();
		idle();
		return set;
	}

	private static String column(DbWork db, String sql) {
		final Cursor c = db.executeQuery(sql);
		// Yields the first column of the first row, or null when the query returns no rows, which
		// is how an empty table is detected.
		final String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private static String line(MedicineActivity a, int position, int id) {
		// getView with a null convertView builds a fresh row, so its text reflects the adapter's
		// current data.
		return text(alarms(a).getAdapter().getView(position, null, alarms(a)).findViewById(id));
	}

	/**
	 * With index 6 switched off the stored mask is 126: all seven bits make 127, and clearing the
	 * Sunday bit, worth 1 under the Calendar mapping used further down, leaves 126. The list's
	 * second line therefore names Monday to Saturday, followed by the time.
	 */
	@Test
	public void anAlarmAddedWithItsDaysAndTimeIsStoredAndListed() {
		final MedicineActivity a = startAtAlarms();
		final String time = addAlarm(a, "Ibuprofeno", 6);
		assertTrue(a.getMiddleView() instanceof PillenalarmView);
		assertEquals("Ibuprofeno", column(a.getDB(), "SELECT potion FROM schedule"));
		assertEquals("126", column(a.getDB(), "SELECT day_of_week_mask FROM schedule"));
		assertEquals(time, column(a.getDB(), "SELECT alarm_time FROM schedule"));
		assertEquals("Ibuprofeno", line(a, 1, R.id.firstLine));
		assertEquals("Lu. Ma. Mi. Ju. Vi. Sá.  " + time + " h", line(a, 1, R.id.secondLine));
	}

	@Test
	public void anAlarmIsEditedAndSwitchedOff() {
		final MedicineActivity a = startAtAlarms();
		addAlarm(a, "Ibuprofeno");
		// Row 1 is the alarm just added; clicking its view reopens it in the editor with the
		// stored medicine.
		alarms(a).getAdapter().getView(1, null, alarms(a)).performClick();
		idle();
		assertEquals("Ibuprofeno", text(a.findViewById(R.id.row0).findViewById(R.id.inputText)));
		((EditText) a.findViewById(R.id.row0).findViewById(R.id.inputText)).setText("Paracetamol");
		a.findViewById(R.id.buttonGoBack).performClick();
		idle();
		assertEquals("Paracetamol", line(a, 1, R.id.firstLine));

		// The row's toggle writes is_active 0 at once, with no save step.
		alarms(a).getAdapter().getView(1, null, alarms(a)).findViewById(R.id.toggleButton1).performClick();
		assertEquals("0", column(a.getDB(), "SELECT is_active FROM schedule"));
	}

	@Test
	public void aDeleteButtonClosedByItsIconStaysClosedWhenAnotherRowsOpens() {
		final MedicineActivity a = startAtAlarms();
		addAlarm(a, "Ibuprofeno");
		addAlarm(a, "Paracetamol");
		assertAClosedDeleteButtonStaysClosed(alarms(a).getAdapter().getView(1, null, alarms(a)),
				alarms(a).getAdapter().getView(2, null, alarms(a)), R.id.deleteIcon);
	}

	/**
	 * With all seven days off, nothing is stored and the list keeps only its row 0.
	 */
	@Test
	public void anAlarmWithNoDayIsRefused() {
		final MedicineActivity a = startAtAlarms();
		addAlarm(a, "Ibuprofeno", 0, 1, 2, 3, 4, 5, 6);
		assertNull(column(a.getDB(), "SELECT * FROM schedule"));
		assertEquals(1, alarms(a).getAdapter().getCount());
	}

	/**
	 * Both the activity start and a BOOT_COMPLETED broadcast start DPService. Running DPService
	 * schedules a check that repeats every 60,000 ms, and its PendingIntent targets
	 * RepeatingAlarmService with that class's CUSTOM_INTENT action.
	 */
	@Test
	public void theStartAndTheBootStartTheServiceThatSetsTheRepeatingCheck() {
		start();
		final Application app = RuntimeEnvironment.getApplication();
		assertEquals(DPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new MyRebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(DPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildService(DPService.class).create().startCommand(0, 1);
		final ShadowAlarmManager.ScheduledAlarm check = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(60 * 1000, check.getIntervalMs());
		final Intent sent = shadowOf(check.operation).getSavedIntent();
		assertEquals(RepeatingAlarmService.class.getName(), sent.getComponent().getClassName());
		assertEquals(RepeatingAlarmService.CUSTOM_INTENT, sent.getAction());
	}

	/** An alarm due now (this minute, today) is added straight to the schedule. */
	private static void addDueAlarm(DbWork db, String medicine, int mask, int active) {
		// The time is the current minute as HH:mm, and the caller's mask chooses the weekdays, so
		// the check sees a row with mask 127 and active 1 as due.
		db.executeDDL("INSERT INTO schedule (alarm_time, potion, day_of_week_mask, is_active) VALUES (?, ?, ?, ?)",
				new Object[] { new SimpleDateFormat("HH:mm").format(new Date()), medicine, mask, active });
	}

	private static void deliverTheCheck(Application app) {
		// Starts the service so it registers the repeating alarm, then passes that alarm's saved
		// intent directly to a new RepeatingAlarmService's onReceive.
		Robolectric.buildService(DPService.class).create().startCommand(0, 1);
		final ShadowAlarmManager.ScheduledAlarm check = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		new RepeatingAlarmService().onReceive(app, shadowOf(check.operation).getSavedIntent());
	}

	@Test
	public void dueAlarmsPostTheirNotificationsAndTheDialogOpensOneInTheList() {
		final MedicineActivity a = start();
		addDueAlarm(a.getDB(), "Ibuprofeno", 127, 1);
		addDueAlarm(a.getDB(), "Paracetamol", 127, 1);
		final Application app = RuntimeEnvironment.getApplication();
		// Drains every activity start recorded so far, so the next getNextStartedActivity returns
		// only what the check starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		deliverTheCheck(app);

		// each notification opens its own alarm
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two due alarms give two notifications. Each is looked up by R.drawable.notification plus
		// the alarm's row id (1 and 2 in a fresh table), and its content intent carries that id as
		// EXTRA_PILLEN_ALARM_ID.
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		for (int id = 1; id <= 2; id++) {
			final Intent open = shadowOf(shadowOf(notifications).getNotification(R.drawable.notification + id).contentIntent).getSavedIntent();
			assertEquals(id, open.getIntExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, 0));
		}
		final Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(PillenAlarmDialog.class.getName(), dialogIntent.getComponent().getClassName());

		// the screen turned off and on shows one dialog
		final ActivityController<PillenAlarmDialog> dialogController = Robolectric.buildActivity(PillenAlarmDialog.class, dialogIntent).setup();
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Pausing and resuming the dialog activity dismisses the first AlertDialog, so only the
		// latest one remains.
		dialogController.pause().resume();
		assertFalse(first.isShowing());
		final PillenAlarmDialog dialog = dialogController.get();
		// Item 0 is the first alarm; choosing it starts MedicineActivity with EXTRA_START set to
		// the pill-alarm type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		final Intent open = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Constants.MENU_ITEM_TYPE_PILLENALARM, open.getIntExtra(MedicineActivity.EXTRA_START, 0));

		closeApp();
		// The app is rebuilt from that intent and the main looper runs for 300 ms; the editor must
		// then show Ibuprofeno, the first alarm.
		controller = Robolectric.buildActivity(MedicineActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final MedicineActivity b = controller.get();
		assertTrue(b.getMiddleView() instanceof DataInputScreen);
		assertEquals("Ibuprofeno", text(b.findViewById(R.id.row0).findViewById(R.id.inputText)));
	}

	@Test
	public void anInactiveAlarmOrOneOfAnotherWeekdayDoesNotFire() {
		final MedicineActivity a = start();
		// Calendar numbers the days from 1 (Sunday) to 7, so today's bit is 1 << (day - 1). On a
		// Wednesday, day 4, that is 8, and 127 & ~8 = 119 covers every day but today.
		final int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		addDueAlarm(a.getDB(), "Ibuprofeno", 127, 0);
		addDueAlarm(a.getDB(), "Paracetamol", 127 & ~today, 1);
		final Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		deliverTheCheck(app);

		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Neither the inactive row nor the row that leaves out today yields a notification or a
		// started activity.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
