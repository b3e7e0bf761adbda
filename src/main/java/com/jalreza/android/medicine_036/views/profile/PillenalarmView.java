/*
 * Shows the pill alarms stored in the schedule table, edits them through the shared data input
 * screen and, when opened from the tools menu or on a large screen, adds a second view listing the
 * alarms that fall on a chosen day. The constructor reads every row into items and, when it is
 * rebuilt after the input screen returns, writes the entered values with mergeAlarms unless the
 * user came back via back. PillenDataAdapter puts an add row at position 0 and one row per alarm
 * after it, so list position p maps to items index p - 1 everywhere. Editing leaves this screen:
 * startEditing packs the row into savedState and switches screens, and the result arrives as the
 * param map of a new instance. Toggle and delete taps write to the database and reload items,
 * while the per-day list is rebuilt from its own query each time the date changes.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * State survives a screen switch only through savedState and the param map passed to the next
 * instance, so any value needed after editing must travel through those keys.
 */
public class PillenalarmView extends MiddleViewTemplate {
    /**
     * Its row positions are offset by one from items because of the leading add row.
     */
    PillenDataAdapter adapter;
    /**
     * Rows in the order the schedule query returned them; replaced as a whole by each loadAlarms
     * call.
     */
    ArrayList<PillenData> items;
    DbWork db;
    /**
     * Date shown in the day view; changeDate moves it by one day, and getFormattedDate overwrites
     * its time.
     */
    private Calendar calendar;
    /**
     * Indexed directly by the month number from a "MM" string, so only entries 1 to 12 are read.
     */
    private String[] months;
    private LayoutInflater inflater;

    private int prevScreen;
    /**
     * List position of the row being edited, where 0 means a new alarm from the add row.
     */
    protected int editedPos;
    protected int inputType;

    /**
     * True only when the previous screen is the tools menu; it decides between the two tabs and
     * the ad page id.
     */
    private boolean bTabVisible;
    private LinearLayout llTab;
    private LinearLayout llTages;
    private LinearLayout lvTager;
    private ImageButton btnArrowLeft;
    private ImageButton btnArrowRight;
    private TextView tvDate;
    private SimpleAdapter calendarAdapter;
    private ListView lvCalend;
    /**
     * Day offset of the shown date from the current date: 0 is today, negative values lie in the
     * past.
     */
    private int today;
    private ListView lvResults;
    /**
     * Tab states; the tab buttons' tags must parse to these values.
     */
    final int STATE_PILLENLISTE = 0;
    final int STATE_TAGER = 1;
    /**
     * Starts at -1 so that the first setupState call always applies.
     */
    private int state;

    /**
     * param is null on a plain open; every key read from it is removed, so a reused map does not
     * replay the same result.
     */
    public PillenalarmView(MedicineActivity activity, HashMap<String, Object> param) {
        super(activity, R.string.profilPillenalarm, true, R.string.topPanelLabelMenuBack, -1);

        // Also passed as the category of the PilleAdd and PilleEdit events.
        trackingName = "/Tools/Pillenliste";
        EasyTracker.getTracker().trackPageView(trackingName);

        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mActivity.getLinearLayoutContent().removeAllViews();
        // The inflated layout supplies the list, tab and day widgets that setupView looks up, so
        // it must be in place first.
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        db = mActivity.getDB();
        months = mActivity.getResources().getStringArray(R.array.months_short2);
        calendar = Calendar.getInstance();

        // Loaded before merging because an edit looks up items.get(editedPos - 1), and positions
        // were recorded against this same list.
        loadAlarms();
        if (param != null && param.containsKey("PILLEN_ITEM_POS")) {
            editedPos = (Integer) param.remove("PILLEN_ITEM_POS");

            // This key must accompany PILLEN_ITEM_POS, since unboxing a missing value throws a
            // NullPointerException; a return via back discards the input and only reloads.
            boolean bReturnViaBack = ((Boolean) param.remove("KEY_RETURN_VIA_BACK")).booleanValue();
            if (bReturnViaBack)
                loadAlarms();
            else
                mergeAlarms(param);

            // startEditing stored this through saveState, so back from here still leads to the
            // screen opened before editing.
            prevScreen = (Integer) param.remove("PREV_SCREEN_ID");
        } else if (param != null && param.containsKey("GLOBAL_KEY_AD_PARAM_PREVIOUS")) {
            prevScreen = (Integer) param.remove("GLOBAL_KEY_AD_PARAM_PREVIOUS");
        } else {
            // -1 means no alarm to scroll to.
            alarm_id_to_hl = -1;
            Bundle extras = mActivity.getIntent().getExtras();
            // An alarm id in the launching intent selects that row and opens it; the extra is
            // removed so a later re-creation does not jump to it again.
            if (extras != null && extras.containsKey(MedicineActivity.EXTRA_PILLEN_ALARM_ID)) {
                alarm_id_to_hl = mActivity.getIntent().getIntExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, -1);
                mActivity.getIntent().removeExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID);
                prevScreen = 99910;
            } else if (mActivity.getMiddleView() != null && mActivity.getMiddleView().savedState != null)
                prevScreen = (Integer) mActivity.getMiddleView().savedState.get("GLOBAL_KEY_VIEW_ID");
            else
                prevScreen = 3;
        }

        // tabs are shown only when opened from the tools submenu
        bTabVisible = prevScreen == Constants.MENU_ITEM_TYPE_TOOLS;

        // -1 matches neither tab state, so the first setupState call is never skipped.
        state = -1;

        // Must run before invalidateAdapter and before the selection below, which both need
        // lvResults and the adapter.
        setupView();

        mActivity.updateNaviItemsHighlighting(prevScreen);

        // Refreshes the list after mergeAlarms or loadAlarms may have replaced items.
        invalidateAdapter();
    }

    @Override
    public String getKeyword() {
        return "pillenalarm";
    }

    /**
     * The tab bar, the date arrows and the day list are wired only when tabs are visible or the
     * screen is large; otherwise lvCalend stays null, which is why the delete and toggle listeners
     * check the same condition before refreshing the day list.
     */
    private void setupView() {
        lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
        lvResults.setCacheColorHint(Color.TRANSPARENT);

        adapter = new PillenDataAdapter();
        lvResults.setAdapter(adapter);
        lvResults.setOnItemClickListener(onItemClickListener);

        if (bTabVisible || MedicineActivity.is_large_screen) {
            llTab = (LinearLayout) mActivity.findViewById(R.id.llTopBar);
            llTab.findViewById(R.id.btnTab0).setOnClickListener(mTabBarListener);
            llTab.findViewById(R.id.btnTab1).setOnClickListener(mTabBarListener);

            llTages = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTages);
            btnArrowLeft = (ImageButton) mActivity.findViewById(R.id.btnTagesLeft);
            btnArrowRight = (ImageButton) mActivity.findViewById(R.id.btnTagesRight);

            tvDate = (TextView) mActivity.findViewById(R.id.tvTagesDate);
            Long lToday = calendar.getTimeInMillis();
            // getFormattedDate sets calendar to lToday, which is its own current time, so calendar
            // does not move here.
            String currentDate = getFormattedDate(lToday, "yy-MM-dd");

            // Starts at today, which changeDate counts from.
            today = 0;
            String[] curDate = currentDate.split("-");
            String dayText = mActivity.getResources().getString(R.string.heute);
            String year = curDate[0];
            int month = Integer.parseInt(curDate[1]);
            int dayOfMonth = Integer.parseInt(curDate[2]);
            // The two-digit year, month and day are split out of the string; month 3, for example,
            // reads months[3].
            tvDate.setText(dayText + " " + dayOfMonth + ". " + months[month] + " " + year);

            lvTager = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTages);
            lvCalend = (ListView) mActivity.findViewById(R.id.listViewTagesuber);
            lvCalend.setCacheColorHint(Color.TRANSPARENT);

            lvCalend.setAdapter(calendarAdapter);

            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
            loadAlarmsForDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));

            // On a phone the two tabs share the space, starting with the alarm list.
            if (bTabVisible && !MedicineActivity.is_large_screen) {
                llTab.setVisibility(View.VISIBLE);
                setupState(STATE_PILLENLISTE);
            }

            // On large screens the day view is shown beside the alarm list and the tabs are not
            // used.
            if (MedicineActivity.is_large_screen) {
                lvTager.setVisibility(View.VISIBLE);

                TextView tv = (TextView) mActivity.findViewById(R.id.tvPillenListLabel);
                tv.setVisibility(View.VISIBLE);
            }

            // alarm passed in the intent: scroll to it and open it for editing
            if (alarm_id_to_hl >= 0) {
                final int pos = adapter.getPosForAlarm(alarm_id_to_hl);
                alarm_id_to_hl = -1;
                lvResults.setSelection(pos);
                // -1 means the id was not found and 0 is the add row, so only a real alarm row is
                // opened.
                if (pos >= 1) {
                    // Posting delays startEditing until after the constructor has finished
                    // highlighting and refreshing, since it switches away from this screen.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startEditing(pos);
                        }
                    }, 200);
                }
            }

            // The arrows may be absent from the layout, so the listeners are attached only when
            // found.
            if (btnArrowLeft != null) {
                btnArrowLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDate(false);
                    }
                });
            }

            if (btnArrowRight != null) {
                btnArrowRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDate(true);
                    }
                });
            }
        }
    }

    /**
     * Swaps the tab backgrounds and shows exactly one of the alarm list and the day view; repeated
     * calls with the current state do nothing.
     */
    private void setupState(int state) {
        if (this.state != state) {
            this.state = state;

            View panel0 = llTab.findViewById(R.id.btnTab0);
            View panel1 = llTab.findViewById(R.id.btnTab1);

            if (state == STATE_PILLENLISTE) {
                panel0.setBackgroundResource(R.drawable.tab_view_active_background);
                panel1.setBackgroundResource(R.drawable.tab_view_background);
                lvResults.setVisibility(View.VISIBLE);
                lvTager.setVisibility(View.GONE);
            } else {
                panel0.setBackgroundResource(R.drawable.tab_view_background);
                panel1.setBackgroundResource(R.drawable.tab_view_active_background);
                lvResults.setVisibility(View.GONE);
                lvTager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves calendar one day, reloads that weekday's alarms and relabels the date; for example,
     * two right taps give today == 2 and the label for the day after tomorrow.
     */
    private void changeDate(boolean increment) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

        if (increment) {
            calendar.add(Calendar.DATE, 1);
            today++;
        } else {
            calendar.add(Calendar.DATE, -1);
            today--;
        }

        String currentDate = sdf.format(calendar.getTime());
        loadAlarmsForDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));

        String[] curDate = currentDate.split("-");
        Resources res = mActivity.getResources();
        String dayText = "";
        // Only offsets from -2 to 2 get a word label; beyond that only the date is shown, with no
        // leading space.
        if (today == 0) {
            dayText = res.getString(R.string.heute);
            dayText += " ";
        } else if (today == -2) {
            dayText = res.getString(R.string.vorgestern);
            dayText += " ";
        } else if (today == -1) {
            dayText = res.getString(R.string.gestern);
            dayText += " ";
        } else if (today == 1) {
            dayText = res.getString(R.string.morgen);
            dayText += " ";
        } else if (today == 2) {
            dayText = res.getString(R.string.ubermorgen);
            dayText += " ";
        }
        String year = curDate[0];
        int month = Integer.parseInt(curDate[1]);
        int dayOfMonth = Integer.parseInt(curDate[2]);
        tvDate.setText(dayText + dayOfMonth + ". " + months[month] + " " + year);
    }

    /**
     * Formats through the shared calendar, so its time is left at milliSeconds after the call.
     */
    private String getFormattedDate(long milliSeconds, String dateFormat) {
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());
    }

    // =================================== actions ================================

    View.OnClickListener mTabBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A tag other than "0" selects the day view, because setupState treats every non-zero
            // state that way.
            setupState(Integer.parseInt(tag.toString()));
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("Start edit");
            // For the add row at position 0, which gets no click listener of its own, taps arrive
            // here and open a new alarm.
            startEditing(position);
        }
    };

    View.OnClickListener mDeleteBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("Delete clicked!!!!");
            // getView sets the tag to the row's alarm id.
            Integer id = (Integer) v.getTag();
            deleteAlarm(id);

            // refresh the list for the selected day
            if (bTabVisible || MedicineActivity.is_large_screen)
                loadAlarmsForDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        }
    };

    View.OnClickListener mSwitchActiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("switch clicked!!!!");
            Integer id = (Integer) v.getTag();
            // switchActive has already flipped the flag and reloaded items, so the day list is
            // rebuilt from fresh data.
            switchActive(id);

            // refresh the list for the selected day
            if (bTabVisible || MedicineActivity.is_large_screen)
                loadAlarmsForDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        }
    };

    View.OnClickListener mConfirmButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("confirm button is clicked");
        }
    };

    /**
     * d is laid out as in startEditing: index 0 the name, 1 the day flags, 2 the time text.
     */
    private void mergeAlarms(HashMap<String, Object> param) {
        InputFieldDescriptor[] d = (InputFieldDescriptor[]) param.remove("DATA_INPUT_KEY_ITEMS");
        // The time must contain a colon; "8:5" splits into "8" and "5" and becomes "08:05" after
        // padding.
        String[] splits = d[2].value.split(":");
        if (splits[0].length() == 1) {
            splits[0] = "0" + splits[0];
        }
        if (splits[1].length() == 1) {
            splits[1] = "0" + splits[1];
        }

        if (splits[0].length() == 1) {
            splits[0] = "0" + splits[0];
        }
        if (splits[1].length() == 1) {
            splits[1] = "0" + splits[1];
        }
        String time = splits[0] + ":" + splits[1];

        // Position 0 is the add row, so this branch inserts a new schedule row.
        if (editedPos == 0) {
            // new potion
            int mask = packDays(d[1].days);
            // With no day chosen nothing is stored.
            if (mask == 0) {
                System.out.println("Empty....");
            } else {
                String name;
                // A name shorter than two characters is replaced by the hint text.
                if (d[0].value.length() < 2)
                    name = mActivity.getString(R.string.alarm_medikament_hint);
                else
                    name = d[0].value;

                EasyTracker.getTracker().trackEvent("PilleAdd", trackingName, name, -1);

                // Single quotes in the name are doubled to keep the SQL literal intact; new alarms
                // start active.
                String query = String.format("insert into schedule(alarm_time, potion, day_of_week_mask, is_active) values('%s', '%s', %d, 1)", time, name.replace("'", "''"), mask);

                System.out.println("Query: " + query);
                db.executeDDL(query);
                loadAlarms();
            }
        } else {
            // edit potion
            int mask = packDays(d[1].days);
            // Shifted by one because of the add row; relies on items having been loaded in the
            // constructor.
            PillenData item = items.get(editedPos - 1);

            String name;
            if (d[0].value.length() < 2)
                name = mActivity.getString(R.string.alarm_medikament_hint);
            else
                name = d[0].value;

            EasyTracker.getTracker().trackEvent("PilleEdit", trackingName, name, -1);

            // is_active is left unchanged by an edit.
            String query = String.format("update schedule set alarm_time = '%s', potion = '%s', day_of_week_mask = '%d' where alarm_id == %d", time, name.replace("'", "''"), mask, item.id);
            db.executeDDL(query);
            loadAlarms();

        }

    }

    /**
     * Bit 0 is Sunday and bits 1 to 6 are Monday to Saturday, while days runs Monday to Sunday;
     * Monday alone gives 2 and all seven give 127. Each entry must be 0 or 1, as a larger value
     * would spill into the next bit.
     */
    private int packDays(int[] days) {
        int daysOfWeek = 0;
        daysOfWeek |= (days[6] << 0); // sunday
        daysOfWeek |= (days[0] << 1); // monday
        daysOfWeek |= (days[1] << 2); // tuesday
        daysOfWeek |= (days[2] << 3); // wednesday
        daysOfWeek |= (days[3] << 4);
        daysOfWeek |= (days[4] << 5);
        daysOfWeek |= (days[5] << 6);
        return daysOfWeek;
    }

    /**
     * Searches items for the id from the end; an id not in items is ignored.
     */
    private void switchActive(int id) {
        PillenData item = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).id == id) {
                item = items.get(i);
                break;
            }
        }
        if (item != null) {
            item.isActive = !item.isActive;
            // The in-memory flag is flipped first, so the stored value is the new state.
            db.executeDDL("update schedule set is_active =" + (item.isActive ? 1 : 0) + " where alarm_id =" + item.id);
            loadAlarms();
        }
    }

    /**
     * Replaces items with a fresh list of every schedule row.
     */
    private void loadAlarms() {
        try {
            Cursor c = db.executeQuery("select alarm_id, is_active, potion, day_of_week_mask, alarm_time from schedule");
            items = new ArrayList<PillenData>();
            if (c != null) {
                while (c.moveToNext()) {
                    // Column order must match the PillenData constructor; is_active is read as
                    // text and compared with "1".
                    PillenData item = new PillenData(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4));
                    items.add(item);
                }
                c.close();
            }
        } catch (Exception e) {
            // The exception is only printed, so items may stay as before or be partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new SimpleAdapter each time, so the day list always shows exactly the rows of the
     * given weekday.
     */
    private void loadAlarmsForDayOfWeek(int dayOfWeek) {
        String[] from = new String[] { "firstLine", "secondLine" };
        int[] to = new int[] { R.id.firstLine, R.id.secondLine };
        ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        // The cursor must return the same five columns, in the same order, as the loadAlarms
        // query.
        Cursor c = db.getAlarmsForDayOfWeek(dayOfWeek);
        if (c != null) {
            while (c.moveToNext()) {
                PillenData item = new PillenData(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4));
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("firstLine", item.potion);
                map.put("secondLine", item.getsecondLine());
                fillMaps.add(map);
            }
            c.close();
        }

        calendarAdapter = new SimpleAdapter(mActivity, fillMaps, MedicineActivity.getLayoutId("calendar_alarm_list_item"), from, to);
        calendarAdapter.notifyDataSetChanged();
        lvCalend.setAdapter(calendarAdapter);
    }

    private void invalidateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels any notification posted under the notification drawable id plus the alarm id, then
     * deletes the row and redraws the list.
     */
    private void deleteAlarm(int itemId) {
        // cancel notification if any
        NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(R.drawable.notification + itemId);

        // remove item
        db.executeDDL("delete from schedule where alarm_id = " + itemId);
        loadAlarms();
        // Needed because loadAlarms replaces items without telling the adapter.
        invalidateAdapter();
    }

    @Override
    public void saveState() {
        // Starts a new map, so keys from an earlier edit do not remain.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_PILLENALARM);

        // Lets a later instance restore where back should lead.
        savedState.put("PREV_SCREEN_ID", prevScreen);
    }

    @Override
    public void handleBackBtn() {
        // Goes back to whatever screen the constructor recorded.
        mActivity.handleMenuItemSelection(prevScreen);
    }

    /**
     * Position 0 opens an empty form with every day set; a higher position fills the form from
     * that alarm; a position past the list does nothing.
     */
    private void startEditing(int pos) {
        final int ALARM_MAX_IND = 2;
        // Index 0 holds the name, 1 the day flags and 2 the time, the order that mergeAlarms
        // reads.
        InputFieldDescriptor items[] = new InputFieldDescriptor[1 + ALARM_MAX_IND];

        if (pos == 0) {
            inputType = DataInputScreen.TYPE_ALARM_INPUT;
            items[ALARM_MAX_IND] = new InputFieldDescriptor(InputFieldDescriptor.TEXT, mActivity.getString(R.string.uhrezeit), "");
            // A new alarm starts with all seven days on.
            items[ALARM_MAX_IND - 1] = new InputFieldDescriptor(InputFieldDescriptor.DAYS_OF_WEEK, null, null, new int[] { 1, 1, 1, 1, 1, 1, 1 });
            items[ALARM_MAX_IND - 2] = new InputFieldDescriptor(InputFieldDescriptor.TEXT, mActivity.getString(R.string.alarm_medikament_hint), "");
        } else {
            // The list may have shrunk between the tap and this call, so out-of-range positions
            // are ignored.
            if (pos >= adapter.getCount())
                return;
            else {
                PillenData item = (PillenData) adapter.getItem(pos);
                items[ALARM_MAX_IND] = new InputFieldDescriptor(InputFieldDescriptor.TEXT, mActivity.getString(R.string.uhrezeit), item.hours);
                items[ALARM_MAX_IND - 1] = new InputFieldDescriptor(InputFieldDescriptor.DAYS_OF_WEEK, null, null, item.days);
                items[ALARM_MAX_IND - 2] = new InputFieldDescriptor(InputFieldDescriptor.TEXT, null, item.potion);
                inputType = DataInputScreen.TYPE_ALARM_INPUT;
            }
        }

        // Called first because it replaces savedState, after which the edit keys are added to the
        // fresh map.
        saveState();
        savedState.put("PILLEN_ITEM_POS", pos);
        savedState.put("DATA_INPUT_KEY_ITEMS", items);
        savedState.put("DATA_INPUT_KEY_TITLE", "");
        savedState.put("DATA_INPUT_KEY_TYPE", inputType);
        savedState.put("KEY_RETURN_VIA_BACK", false);

        // The input screen gets this map; the constructor expects PILLEN_ITEM_POS,
        // DATA_INPUT_KEY_ITEMS and KEY_RETURN_VIA_BACK in the map it receives back.
        mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_DATA_INPUT_SCREEN, savedState);
    }

    /**
     * Reads the outer items list directly, so it must be refreshed whenever items is replaced.
     */
    private class PillenDataAdapter extends BaseAdapter {
        public PillenDataAdapter() {
        }

        public int getCount() {
            // One extra row for the add entry at position 0.
            return items.size() + 1;
        }

        public Object getItem(int position) {
            // Returns null for the add row; callers cast the result only for positions from 1.
            return (position == 0) ? null : items.get(position - 1);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns the list position, one more than the items index, or -1 when no alarm has that
         * id.
         */
        public int getPosForAlarm(int alarmID) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).id == alarmID) {
                    return i + 1;
                }
            }
            return -1;
        }

        // create a new View for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused.
            View v;
            if (position == 0) {
                v = inflater.inflate(MedicineActivity.getLayoutId("alarm_first_list_item"), null);
            } else {
                PillenData item = (PillenData) getItem(position);

                v = inflater.inflate(MedicineActivity.getLayoutId("alarm_list_item"), parent, false);
                ((TextView) v.findViewById(R.id.firstLine)).setText(item.potion);
                ((TextView) v.findViewById(R.id.secondLine)).setText(item.getsecondLine());
                // Both delete controls carry the alarm id, which mDeleteBtnListener reads.
                v.findViewById(R.id.deleteIcon).setTag(item.id);
                final Button btnRealDel = (Button) v.findViewById(R.id.buttonRealDelete);
                btnRealDel.setTag(item.id);
                final View fv = v;
                v.findViewById(R.id.deleteIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping another row's icon first closes the open row: lastV is cleared,
                        // so the replayed click skips this step and takes the closing branch, then
                        // lastV points at this icon.
                        if (lastV != null && lastV != v) {
                            final View temp = lastV;
                            lastV = null;
                            temp.performClick();
                        }

                        lastV = v;
                        // A hidden delete button means the row is closed, so this tap opens it.
                        if (btnRealDel.getVisibility() == View.GONE) {
                            fv.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
                            btnRealDel.setVisibility(View.VISIBLE);
                            btnRealDel.setOnClickListener(mDeleteBtnListener);

                            // Slides the button in from one own width to the right, hiding the
                            // toggle in its place.
                            TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                            tanim.setDuration(500);
                            tanim.setFillAfter(true);
                            btnRealDel.startAnimation(tanim);

                            // Turns the icon a quarter turn to mark the open state.
                            RotateAnimation ranim = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            ranim.setDuration(500);
                            ranim.setFillAfter(true);
                            v.startAnimation(ranim);
                        } else {
                            // a closed row is no longer the open one
                            lastV = null;
                            TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                            tanim.setDuration(700);
                            btnRealDel.startAnimation(tanim);
                            // The button and the toggle change back only when the slide-out
                            // animation ends, so they do not jump before it finishes.
                            tanim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Detached so a hidden button cannot delete.
                                    btnRealDel.setOnClickListener(null);
                                    btnRealDel.setVisibility(View.GONE);
                                    fv.findViewById(R.id.toggleButton1).setVisibility(View.VISIBLE);
                                }
                            });

                            RotateAnimation ranim = new RotateAnimation(-90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            ranim.setDuration(700);
                            ranim.setFillAfter(true);
                            v.startAnimation(ranim);
                        }
                    }
                });

                // Tagged with the alarm id for mSwitchActiveListener, and its checked state
                // reflects the stored flag.
                ToggleButton toggled = (ToggleButton) v.findViewById(R.id.toggleButton1);
                toggled.setTag(item.id);
                toggled.setOnClickListener(mSwitchActiveListener);
                toggled.setChecked(item.isActive);

                v.setClickable(true);

                final int pos = position;
                // Captures the row's position so a tap opens that alarm in startEditing.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startEditing(pos);
                    }
                });
            }

            return v;
        }
    }

    /**
     * Holds one schedule row, with the day mask decoded into per-day flags and the second text
     * line built once on creation.
     */
    private class PillenData {
        private int id;
        public boolean isActive;
        public String potion;
        public int daysOfWeek;

        public String hours;
        public int[] days;
        private String secondLine;

        /**
         * time is kept as stored, in the form mergeAlarms writes, such as "08:05".
         */
        public PillenData(int id, String isActive, String potion, int daysOfWeek, String time) {
            this.id = id;
            this.isActive = isActive.equalsIgnoreCase("1");
            this.potion = potion;
            this.daysOfWeek = daysOfWeek;

            hours = time;
            parseDays();
        }

        /**
         * Reverses packDays into days in Monday-to-Sunday order; mask 6, for example, sets days[0]
         * and days[1].
         */
        private void parseDays() {
            days = new int[7];
            days[0] = (daysOfWeek & (1 << 1));
            days[1] = (daysOfWeek & (1 << 2));
            days[2] = (daysOfWeek & (1 << 3));
            days[3] = (daysOfWeek & (1 << 4));
            days[4] = (daysOfWeek & (1 << 5));
            days[5] = (daysOfWeek & (1 << 6));
            days[6] = (daysOfWeek & 1);
            boolean bAll = true;
            int i;
            // Turns each set bit value, such as 4, into 1 and notes whether any day is off.
            for (i = 0; i < 7; i++) {
                if (days[i] == 0) {
                    bAll = false;
                } else
                    days[i] = 1;
            }

            secondLine = "";

            // All seven days show one word instead of seven names; otherwise each chosen day's
            // short name is followed by ". ".
            if (bAll) {
                secondLine = mActivity.getString(R.string.taglich);
            } else {
                for (i = 0; i < 7; i++) {
                    if (days[i] > 0)
                        secondLine += dayShort[i] + ". ";
                }
            }

            // The time follows with its unit suffix, after the days or the single word.
            secondLine += " " + hours + " " + mActivity.getString(R.string.uhrezeit_cut);
        }

        public String getsecondLine() {
            return secondLine;
        }

        private String parseTime(String datetime) {
            String query = "SELECT strftime('%Y', '" + datetime + "'), strftime('%m', '" + datetime + "'), strftime('%d', '" + datetime + "')";
            Cursor c = db.executeQuery(query);
            String ret = "";
            if (c != null && c.moveToFirst()) {
                String year = c.getString(0);
                int n = c.getInt(1);
                String month = mActivity.getResources().getStringArray(R.array.months_short)[n - 1];
                String day = c.getString(2);

                c.close();

                ret = String.format("%s. %s %s, ", day, month, year);
            }

            return ret;
        }
    }

    /**
     * Monday first, in the same order as days, so dayShort[i] names days[i].
     */
    private final String[] dayShort = { mActivity.getString(R.string.alarm_day_mo), mActivity.getString(R.string.alarm_day_di), mActivity.getString(R.string.alarm_day_mi), mActivity.getString(R.string.alarm_day_do), mActivity.getString(R.string.alarm_day_fr), mActivity.getString(R.string.alarm_day_sa), mActivity.getString(R.string.alarm_day_so) };

    /**
     * Id of the alarm to scroll to and open, set from the intent in the constructor.
     */
    private int alarm_id_to_hl;
    /**
     * Delete icon of the row whose delete button is currently shown, or null when no row is open.
     */
    View lastV = null;

    @Override
    public int getSmartAdPageID() {
        // The ad page follows the entry point: tools menu or profile.
        return bTabVisible ? SmartAdServerHelper.PAGE_ID_TOOLS_PILLENALARM : SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_PILLENALARM;
    }
}
