/*
 * Runs one health questionnaire inside the activity's content area. The constructor turns a menu
 * position into a test id and inflates the test layout; setupCurrentTest then reads the test's
 * info texts and question count from DbWork and calls restartTest, and showQuestion draws each
 * question into tab1. Single-choice answers advance at once, multi-choice answers collect until
 * their Next button is pressed, and bioparameter questions collect up to three wheel-picked values
 * before their Next button appears. Each step stores its Answer array in ansverList at
 * question_number, and after the last question that list goes to ResultsFactory. The listeners all
 * share currentTestState, question_number, questions_count and bioParameters.
 */
package com.jalreza.android.medicine_036.views.test;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalretia.android.medicine_036_sp.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TestView extends MiddleViewTemplate {

    /**
     * Which screen tab1 is showing. handleBackBtn branches on it to decide whether back goes to
     * the previous question, leaves the details editor or returns from the results.
     */
    private enum TestState {
        SIMPLE_QUESTION, // single/multi-choose question
        BIOPARAMS_DETAILS, // bioparams question details
        RESULTS // results
    };

    /**
     * Every showQuestion call sets this to SIMPLE_QUESTION, including calls that end up drawing a
     * bioparameter question. BIOPARAMS_DETAILS therefore holds only from showBioparamsDetails
     * until the next showQuestion.
     */
    private TestState currentTestState;

    /**
     * Database id of the running test, not the menu position. The constructor derives it, and the
     * special cases for tests 4, 8 and 15, the ad page switch and the keyword switch all compare
     * against it.
     */
    private int test_id;

    private DbWork db;

    /**
     * Index 0 corresponds to quest_number = 0, and etc. Contains multichoose
     * question too.
     */
    ArrayList<Answer[]> ansverList;

    /**
     * Bound used by showNextQuestion: once question_number + 1 reaches it, the results are shown.
     * restartTest and every answer to question 0 reset it to all_questions_count before
     * test-specific answers shorten it.
     */
    private int questions_count;

    /**
     * The test's number of questions in the database; a run may shorten questions_count.
     */
    private int all_questions_count;

    private LinearLayout tab1;
    private LinearLayout tab2;
    private Button buttonTab1;
    private Button buttonTab2;
    private TextView textViewInfoTitle;
    private TextView textViewInfoText;
    /**
     * Large-screen row labels and value fields, filled in showBioparamsQuestion. updateStatus
     * writes the chosen wheel value into bioParamsInputs at currentBioparamPos.
     */
    private TextView[] bioParamsNames;
    private TextView[] bioParamsInputs;

    private LayoutInflater inflater;

    /**
     * Holds the Next button of the current multi-choice question. Each multi-choice
     * showSimpleQuestion recreates it, and the check listener toggles its visibility.
     */
    private LinearLayout nextButtonLayout;

    /**
     * Bioparameters of the question on screen, rebuilt from db.getBioparams by
     * showBioparamsQuestion. The click listeners and updateStatus look entries up by their pos, so
     * the list order must match each parameter's pos. handleTopBtn and the accept listener read
     * entries 0, 1 and 2, so a set must hold at least three.
     */
    private ArrayList<BioParameter> bioParameters;

    private Button nextButton;

    private LinearLayout linearLayoutWheelContainer;
    /**
     * On small screens this is the wheel inside the inflated details layout. On large screens it
     * is the wheel returned by bioParamsWheelCtrl.
     */
    private WheelView wheelView;
    private BMIWheelCtrl bioParamsWheelCtrl;
    /**
     * Value fields of the small-screen details layout, written by updateStatus while the wheel
     * turns.
     */
    private TextView[] textViewBioParamValues;

    /**
     * Zero-based position in the visible question sequence. It keys ansverList, while showQuestion
     * may map it to a different database index for test 4.
     */
    private int question_number;

    /**
     * Set when question 0 of test 4 is answered with answer 0. While it is true, showQuestion
     * shifts every later question one index forward, so database question 1 is never shown.
     */
    private boolean bluthochdruckMaleFlag = false;

    /**
     * Shows the tab whose button was pressed, hides the other and gives the pressed button the
     * active background. Only btnTop0 and btnTop1 carry this listener.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tab1.setVisibility(v.getId() == R.id.btnTop0 ? View.VISIBLE : View.GONE);
            tab2.setVisibility(v.getId() == R.id.btnTop1 ? View.VISIBLE : View.GONE);
            buttonTab1.setBackgroundResource(v.getId() == R.id.btnTop0 ? R.drawable.tab_view_active_background
                : R.drawable.tab_view_background);
            buttonTab2.setBackgroundResource(v.getId() == R.id.btnTop1 ? R.drawable.tab_view_active_background
                : R.drawable.tab_view_background);
        }
    };

    /**
     * Small-screen editor: tapping a parameter row loads the wheel with that parameter's choices
     * and moves it to the stored value. showBioparamsDetails tags each row with its pos, and the
     * tag selects the bioParameters entry.
     */
    View.OnClickListener linearLayoutBioParamsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wheelView.addChangingListener(changedListener);
            wheelView.addScrollingListener(scrolledListener);
            wheelView.setVisibility(View.VISIBLE);
            BioParameter bioParameter = bioParameters.get((Integer) v.getTag());
            if (bioParameter != null) {
                currentBioparamPos = bioParameter.pos;
                // Text parameters are a two-item choice whose stored value is the item index: 0
                // for the male string and 1 for the female string. Test 8 uses the mann/frau
                // strings instead.
                if (bioParameter.is_text) {
                    String male;
                    String female;
                    if (test_id == 8) {
                        male = mActivity.getString(R.string.mann);
                        female = mActivity.getString(R.string.frau);
                    }
                    else {
                        male = mActivity.getString(R.string.male);
                        female = mActivity.getString(R.string.female);
                    }
                    String[] strings = { male, female };
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity,
                        strings);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    // -1 marks a parameter not yet set, so the wheel starts on its first item.
                    if (bioParameter.value != -1) {
                        wheelView.setCurrentItem(bioParameter.value);
                    }
                    else {
                        wheelView.setCurrentItem(0);
                    }
                }
                else {
                    // Numeric wheels list min_value to max_value, so the item index is the value
                    // minus min_value. With min_value 100 and value 175, the wheel opens on item
                    // 75.
                    NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity,
                        bioParameter.min_value, bioParameter.max_value);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bioParameter.value != -1) {
                        wheelView.setCurrentItem(bioParameter.value - bioParameter.min_value);
                    }
                    else {
                        wheelView.setCurrentItem(0);
                    }
                }
                // Writes the wheel's starting item back at once, so merely tapping a row stores a
                // value: an unset numeric parameter becomes min_value and an unset text parameter
                // becomes 0.
                updateStatus();
            }
        }
    };

    /**
     * Large-screen editor: tapping a table row opens the floating wheel container level with that
     * row. The wheel is then loaded the same way as in the small-screen row listener.
     */
    View.OnClickListener largeBioParamsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Must run first, because it looks up linearLayoutWheelContainer and
            // bioParamsWheelCtrl and replaces wheelView with the control's wheel, all of which are
            // used below.
            showLargeBioparamsDetails();
            int tag = (Integer) v.getTag();
            linearLayoutWheelContainer.setVisibility(View.VISIBLE);
            bioParamsWheelCtrl.setNameBmiHeader(bioParamsNames[tag].getText().toString());
            Rect rectgle = new Rect();
            Window window = mActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            // The top of the visible display frame is the height taken above the app window. It
            // and the height of the activity's top panel are subtracted from the row's screen y.
            // Example: a row at y 400, frame top 50 and panel height 80 give a top margin of 270.
            int StatusBarHeight = rectgle.top;
            int TitleBarHeight = StatusBarHeight;
            int statusBarHeight = mActivity.getLinearLayoutTop().getHeight();
            int[] atScreen = new int[2];
            bioParamsNames[tag].getLocationOnScreen(atScreen);
            // place the wheel container level with the tapped parameter row
            int margin = atScreen[1] - TitleBarHeight - statusBarHeight;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayoutWheelContainer
                .getLayoutParams();
            params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
            linearLayoutWheelContainer.setLayoutParams(params);
            linearLayoutWheelContainer.setVisibility(View.VISIBLE);
            wheelView.addChangingListener(changedListener);
            wheelView.addScrollingListener(scrolledListener);
            wheelView.setVisibility(View.VISIBLE);
            BioParameter bioParameter = bioParameters.get((Integer) v.getTag());
            if (bioParameter != null) {
                currentBioparamPos = bioParameter.pos;
                // Same loading rule as the small-screen listener: text parameters use the value as
                // the item index, and numeric ones use the value minus min_value.
                if (bioParameter.is_text) {
                    String male;
                    String female;
                    if (test_id == 8) {
                        male = mActivity.getString(R.string.mann);
                        female = mActivity.getString(R.string.frau);
                    }
                    else {
                        male = mActivity.getString(R.string.male);
                        female = mActivity.getString(R.string.female);
                    }
                    String[] strings = { male, female };
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity,
                        strings);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bioParameter.value != -1) {
                        wheelView.setCurrentItem(bioParameter.value);
                    }
                    else {
                        wheelView.setCurrentItem(0);
                    }
                }
                else {
                    NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity,
                        bioParameter.min_value, bioParameter.max_value);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bioParameter.value != -1) {
                        wheelView.setCurrentItem(bioParameter.value - bioParameter.min_value);
                    }
                    else {
                        wheelView.setCurrentItem(0);
                    }
                }
                updateStatus();
            }
        }
    };

    /**
     * pos of the parameter the wheel is editing, used by updateStatus as the bioParameters index.
     * It stays -1 until a row is tapped.
     */
    private int currentBioparamPos = -1;

    /**
     * True between onScrollingStarted and onScrollingFinished. During that time changedListener
     * skips the intermediate values a fling produces, and the final value is written once when
     * scrolling stops.
     */
    private boolean wheelScrolled = false;

    /**
     * Scrolling listener
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };

    /**
     * Wheel clicking listener
     */
    OnWheelClickedListener wheelClickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(WheelView wheel, int itemIndex) {
            updateStatus();
        }
    };

    /**
     * Wheel changed listener
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Changes not caused by a scroll, such as a setCurrentItem call, are written through
            // at once.
            if (!wheelScrolled) {
                updateStatus();
            }
        }
    };

    /**
     * Single-choice answer: tapping stores that Answer alone for the current question, replacing
     * any earlier choice, and then moves straight on.
     */
    View.OnClickListener ansverSimpleRadioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disables the tapped item so a repeated tap on it cannot record the answer and
            // advance a second time.
            v.setClickable(false);
            Answer ansver = (Answer) v.getTag();
            ansver.checked = true;
            // ArrayList.set throws IndexOutOfBoundsException when the question has no entry yet.
            // The add that follows then inserts it, which needs question_number to be at most the
            // list size, as it is when questions are answered in order.
            try {
                ansverList.set(question_number, new Answer[] { ansver });
            }
            catch (Exception e) {
                ansverList.add(question_number, new Answer[] { ansver });
            }
            // Some first answers change the test length. In test 15, answers 6, 7 and 8 drop one
            // question. In test 4, answer 0 sets bluthochdruckMaleFlag and drops one question, and
            // answer 1 clears the flag and sets the count to 12. The count must be adjusted before
            // showNextQuestion compares against it. Answering the first question again starts
            // from the full count.
            if (question_number == 0) {
                questions_count = all_questions_count;
            }
            if ((test_id == 15) && (question_number == 0)
                && ((ansver.number == 6) || (ansver.number == 7) || (ansver.number == 8))) {
                // Example: with 10 questions in the database the count becomes 9. Results then
                // follow question_number 8, and database question 9 is never shown.
                questions_count--;
            }
            else if ((test_id == 4) && (question_number == 0) && (ansver.number == 0)) {
                bluthochdruckMaleFlag = true;
                questions_count--;
            }
            else if ((test_id == 4) && (question_number == 0) && (ansver.number == 1)) {
                bluthochdruckMaleFlag = false;
                // Whatever all_questions_count is, showNextQuestion now goes to the results after
                // question_number 11.
                questions_count = 12;
            }
            showNextQuestion();
        }
    };

    /**
     * Multi-choice answer: toggles the tapped answer in the array stored for this question,
     * appending it on first tap. The Next button shows only while at least one answer in that
     * array is checked.
     */
    View.OnClickListener ansverSimpleCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Answer ansver = (Answer) v.getTag();
            // An entry for this question already exists, either from an earlier tap or from a
            // visit before going back.
            if (ansverList.size() > question_number) {
                Answer[] saved = ansverList.get(question_number);
                boolean exists = false;
                for (Answer ans : saved) {
                    // Answers are matched by number rather than by object, since
                    // showSimpleQuestion may have built a fresh Answer for an item that was never
                    // tapped.
                    if (ans.number == ansver.number) {
                        ans.checked = !ans.checked;
                        exists = true;
                    }
                }
                if (!exists) {
                    // Arrays have fixed length, so adding an answer copies into an array one
                    // element longer, which must then be stored back with set. Example: saved
                    // holds answers 0 and 2; tapping answer 1 gives [0, 2, 1] with 1 checked.
                    Answer[] temp = new Answer[saved.length + 1];
                    for (int k = 0; k < saved.length; k++) {
                        temp[k] = saved[k];
                    }
                    ansver.checked = true;
                    temp[saved.length] = ansver;
                    saved = temp;
                    ansverList.set(question_number, saved);
                }
                boolean anyChecked = false;
                for (Answer a : saved) {
                    if (a.checked) {
                        anyChecked = true;
                    }
                }
                nextButtonLayout.setVisibility(anyChecked ? View.VISIBLE : View.GONE);
            }
            else {
                // First tap on this question: the list gets a one-element entry at
                // question_number. That answer is checked, so the Next button appears.
                ansver.checked = true;
                Answer[] saved = new Answer[] { ansver };
                ansverList.add(question_number, saved);
                nextButtonLayout.setVisibility(View.VISIBLE);
            }
            ((AnswerCheckViewItem) v).onClick(ansver.checked);
        }
    };

    /**
     * Menu position the view was opened from. It indexes test_names_array for the top label, and
     * the constructor maps it to test_id.
     */
    private int position;

    /**
     * Maps the menu position to a database test id: for example, position 15 opens test 11 and
     * position 4 opens test 8, while unlisted positions keep their own value. It then replaces the
     * activity's content with the content_test layout and binds the tab views. The questions are
     * loaded only when setupCurrentTest is called.
     */
    public TestView(MedicineActivity activity, int position) {
        super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
        this.position = position;
        int test_id;
        switch (position) {
            case 15:
                test_id = 11;
                break;
            case 12:
                test_id = 1;
                break;
            case 3:
                test_id = 3;
                break;
            case 8:
                test_id = 2;
                break;
            case 14:
                test_id = 4;
                break;
            case 13:
                test_id = 7;
                break;
            case 9:
                test_id = 6;
                break;
            case 7:
                test_id = 15;
                break;
            case 6:
                test_id = 14;
                break;
            case 11:
                test_id = 0;
                break;
            case 5:
                test_id = 9;
                break;
            case 0:
                test_id = 10;
                break;
            case 10:
                test_id = 12;
                break;
            case 2:
                test_id = 16;
                break;
            case 4:
                test_id = 8;
                break;
            default:
                test_id = position;
                break;
        }

        this.test_id = test_id;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears whatever the previous view left in the content area, so the findViewById lookups
        // in setupView find this layout's views.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(
            inflater.inflate(MedicineActivity.getLayoutId("content_test"), null), 0,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        db = mActivity.getDB();
        setupView();
        saveState();
        mActivity.updateNaviItemsHighlighting(Constants.MENU_ITEM_TYPE_TESTS);
    }

    /**
     * Picks the ad page for the running test from test_id. Any id without a case gets
     * PAGE_ID_NONE.
     */
    @Override
    public int getSmartAdPageID() {
        int pageId;
        switch (test_id) {
            case 0:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_ALKOHOL_RISIKOTEST;
                break;
            case 1:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_ALLERGIE_RISIKOTEST;
                break;
            case 2:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_ALZHEIMERTEST;
                break;
            case 3:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_BIOLOGISCHES_ALTER;
                break;
            case 4:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_BLUTHOCHDRUCK_RISIKOTEST;
                break;
            case 5:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_BMI_RECHTER;
                break;
            case 6:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_BURNOUT;
                break;
            case 7:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_DIABETES_RISIKOTEST;
                break;
            case 8:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_FITNESS_TEST;
                break;
            case 9:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_GEISTIGE_FITNESS;
                break;
            case 10:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_HAARASFALL;
                break;
            case 11:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_HAUTTYPENTEST;
                break;
            case 12:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_HERZ_KREISLAUF_CHECK;
                break;
            case 13:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK;
                break;
            case 14:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_SCHLAFSTORUNGEN;
                break;
            case 15:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_SONNENSCHUTZTEST;
                break;
            case 16:
                pageId = SmartAdServerHelper.PAGE_ID_TESTS_WAIST_TO_HIP;
                break;
            default:
                pageId = SmartAdServerHelper.PAGE_ID_NONE;
                break;
        }
        return pageId;
    }

    @Override
    public String getKeyword() {
        String s;
        switch (test_id) {
            case 0:
                s = "alkohol";
                break;
            case 1:
                s = "allergie";
                break;
            case 2:
                s = "alzheimertest";
                break;
            case 3:
                s = "bioalter";
                break;
            case 4:
                s = "bluthochdruck";
                break;
            case 5:
                s = "bmirechner";
                break;
            case 6:
                s = "burnout";
                break;
            case 7:
                s = "diabetes";
                break;
            case 8:
                s = "geistigefitness";
                break;
            case 9:
                s = "fitnesstest";
                break;
            case 10:
                s = "haarausfall";
                break;
            case 11:
                s = "hauttypentest";
                break;
            case 12:
                s = "herzkreislauf";
                break;
            case 13:
                s = "kalorienverbrauch";
                break;
            case 14:
                s = "schlafstoerung";
                break;
            case 15:
                s = "sonnenschutztest";
                break;
            case 16:
                s = "waisttohip";
                break;
            default:
                s = "hometest";
                break;
        }
        return s;
    }

    @Override
    public void handleBackBtn() {
        if (tab2.getVisibility() == View.VISIBLE) {
            mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TESTS);
        }
        else {
            if (currentTestState == TestState.SIMPLE_QUESTION) {
                handleBackBtnSimpleQuestion();
            }
            else if (currentTestState == TestState.BIOPARAMS_DETAILS) {
                handleBackBtnBioparams();
            }
            else if (currentTestState == TestState.RESULTS) {
                // From the results, back redraws the last question. question_number still points
                // at it because showNextQuestion does not advance past the final question.
                showQuestion(question_number);
            }
        }
    }

    /**
     * Also hides the large-screen wheel container so it does not stay open over the previous
     * question.
     */
    private void handleBackBtnSimpleQuestion() {
        if (MedicineActivity.is_large_screen && (linearLayoutWheelContainer != null)) {
            linearLayoutWheelContainer.setVisibility(View.GONE);
        }
        showPrevQuestion();
    }

    /**
     * Closes the small-screen editor by redrawing the same bioparameter question.
     * showBioparamsQuestion rebuilds bioParameters from db.getBioparams, which is why handleTopBtn
     * writes the values to the database before coming here.
     */
    private void handleBackBtnBioparams() {
        if (MedicineActivity.is_large_screen && (linearLayoutWheelContainer != null)) {
            linearLayoutWheelContainer.setVisibility(View.GONE);
        }
        showQuestion(question_number);
    }

    /**
     * Binds the tab buttons and info fields of the content_test layout, so it must follow the
     * inflation in the constructor.
     */
    public void setupView() {
        tab1 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab1);
        tab2 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab2);
        buttonTab1 = (Button) mActivity.findViewById(R.id.btnTop0);
        buttonTab2 = (Button) mActivity.findViewById(R.id.btnTop1);
        buttonTab1.setOnClickListener(tabClickListener);
        buttonTab2.setOnClickListener(tabClickListener);
        textViewInfoTitle = (TextView) mActivity.findViewById(R.id.textViewInfoTitle);
        textViewInfoText = (TextView) mActivity.findViewById(R.id.textViewInfoText);
    }

    public LinearLayout getTab1() {
        return tab1;
    }

    /**
     * The test row supplies the info tab texts, the first tab's caption and the tracking name. The
     * number of question rows then becomes all_questions_count before restartTest shows question
     * 0. If the test row is missing, nothing is shown and ansverList stays null.
     */
    public void setupCurrentTest() {
        mActivity.updateTopPanelLabelsAndVisibility(this);
        mActivity.setTopLabel(mActivity.getResources().getStringArray(R.array.test_names_array)[position]);
        Cursor data;
        data = db.getTest(test_id);
        if ((data != null) && data.moveToFirst()) {
            // The stored texts contain a backslash followed by n wherever a line should break, and
            // replace turns each such pair into a real newline.
            String info = data.getString(data.getColumnIndex("info_text")).replace("\\n", "\n");
            textViewInfoTitle.setText(data.getString(data.getColumnIndex("info_title")).replace("\\n", "\n"));
            textViewInfoText.setText(info);
            buttonTab1.setText(data.getString(data.getColumnIndex("left_tab_text")));
            trackingName = data.getString(data.getColumnIndex("tracking_name"));
            EasyTracker.getTracker().trackPageView(trackingName);
            EasyTracker.getTracker().trackEvent("TestStarted", trackingName, null, -1);
            if (data != null) {
                data.close();
            }
            int q_count = 0;
            data = db.getAllQuestions(test_id);
            if (data != null) {
                // Counts rows by walking the cursor. An empty result gives 0, and restartTest then
                // still asks for question 0.
                while (data.moveToNext()) {
                    q_count++;
                }
                data.close();
                all_questions_count = q_count;
                restartTest();
            }
        }
    }

    /**
     * Resets all per-run state, including the shortened count and the test 4 flag. It then starts
     * from question 0 with an empty answer list.
     */
    public void restartTest() {
        // the answers of an earlier run may have shortened the test
        questions_count = all_questions_count;
        bluthochdruckMaleFlag = false;
        currentTestState = TestState.SIMPLE_QUESTION;
        question_number = 0;
        ansverList = new ArrayList<Answer[]>(20);
        showQuestion(question_number);
    }

    /**
     * Advances while another visible question remains. With questions_count 12, answering
     * question_number 11 leads to the results.
     */
    private void showNextQuestion() {
        if (question_number + 1 < questions_count) {
            question_number++;
            showQuestion(question_number);
        }
        else {
            showResults();
        }
    }

    /**
     * On the first question, back leaves the test for the tests menu; otherwise it steps back one
     * question. ansverList keeps the answers already given, and multi-choice questions show them
     * again.
     */
    private void showPrevQuestion() {
        if (question_number != 0) {
            question_number--;
            showQuestion(question_number);
        }
        else {
            mActivity.handleMenuItemSelection(Constants.MENU_ITEM_TYPE_TESTS);
        }
    }

    /**
     * Hands every stored answer array to ResultsFactory, which builds the result screen for
     * test_id.
     */
    private void showResults() {
        EasyTracker.getTracker().trackEvent("TestCompleted", trackingName, null, -1);
        currentTestState = TestState.RESULTS;
        ResultsFactory.getResults(test_id, ansverList, mActivity).showResults();
    }

    /**
     * Draws the visible question number. It looks up the matching database question, applies the
     * test 4 and test 8 redirections and chooses the bioparameter or simple layout from
     * bioparamsset_id.
     */
    private void showQuestion(int number) {
        currentTestState = TestState.SIMPLE_QUESTION;
        int q_id = 0;
        boolean is_multichoose = false;
        int bioparamsset_id = -1;
        String text = null;
        // With the flag set, visible question 1 reads database question 2 and so on, skipping
        // index 1. Question 0 is never shifted.
        if ((test_id == 4) && (number > 0) && bluthochdruckMaleFlag) {
            number++;
        }
        Cursor data = db.getQuestion(test_id, number);
        if (data != null) {
            // If the query returns several rows, the last row's values are kept. With no rows,
            // q_id stays 0 and bioparamsset_id stays -1, so a simple question is drawn for q_id 0.
            while (data.moveToNext()) {
                q_id = data.getInt(data.getColumnIndex("id"));
                // In test 8, visible question 2 uses the next question id when the first
                // bioparameter holds 1, the second choice of a text parameter. bioParameters must
                // already have been filled by an earlier bioparameter question, or this line
                // throws.
                if ((test_id == 8) && (number == 2) && (bioParameters.get(0).value == 1)) {
                    q_id++;
                }
                if (data.getInt(data.getColumnIndex("multichoose")) == 1) {
                    is_multichoose = true;
                }
                else {
                    is_multichoose = false;
                }
                bioparamsset_id = data.getInt(data.getColumnIndex("bioparamsset_id"));
                text = data.getString(data.getColumnIndex("text"));
            }
            data.close();
            // A non-negative set id marks a bioparameter question; -1 marks an ordinary choice
            // question.
            if (bioparamsset_id >= 0) {
                showBioparamsQuestion(q_id, bioparamsset_id, text);
            }
            else {
                showSimpleQuestion(q_id, text, is_multichoose);
            }
        }
    }

    /**
     * Rebuilds tab1 with the question text and one item per database answer inside a scroll view.
     * Multi-choice items restore their checked state from ansverList, and a Next button is added
     * below them.
     */
    private void showSimpleQuestion(int q_id, String q_text, boolean is_multichoose) {
        tab1.removeAllViews();
        TextView textViewQuestion = new TextView(mActivity);
        textViewQuestion.setTextColor(Color.BLACK);
        textViewQuestion.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F,
            mActivity.getResources().getDisplayMetrics()));
        textViewQuestion.setTypeface(null, Typeface.BOLD);
        textViewQuestion.setText(q_text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        LinearLayout content_layout = new LinearLayout(mActivity);
        content_layout.setOrientation(LinearLayout.VERTICAL);
        content_layout.addView(textViewQuestion, params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Cursor data = db.getAnsvers(q_id);
        if (data != null) {
            while (data.moveToNext()) {
                // On large screens the answers form one block inside a 30px frame: the first item
                // gets a top margin, the last gets a bottom margin and middle ones get only side
                // margins. A single answer counts as first, so it gets no bottom margin.
                if (MedicineActivity.is_large_screen) {
                    if (data.isFirst()) {
                        params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(30, 30, 30, 0);
                    }
                    else if (data.isLast()) {
                        params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(30, 0, 30, 30);
                    }
                    else {
                        params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(30, 0, 30, 0);
                    }
                }
                LinearLayout answerViewItem;
                if (is_multichoose) {
                    // Reuses the stored Answer with the same number, so the item shows its earlier
                    // checked state and the check listener toggles that same object.
                    Answer answer = new Answer(data);
                    if (ansverList.size() > question_number) {
                        Answer[] saved = ansverList.get(question_number);
                        for (final Answer ans : saved) {
                            if (ans.number == answer.number) {
                                answer = ans;
                            }
                        }
                    }
                    answerViewItem = new AnswerCheckViewItem(mActivity, answer, data.isFirst(),
                        data.isLast());
                    answerViewItem.setOnClickListener(ansverSimpleCheckClickListener);
                }
                else {
                    answerViewItem = new AnswerRadioViewItem(mActivity, new Answer(data),
                        data.isFirst(), data.isLast());
                    answerViewItem.setOnClickListener(ansverSimpleRadioClickListener);
                }
                content_layout.addView(answerViewItem, params1);
            }
            data.close();
        }
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView content_scroll = new ScrollView(mActivity);
        content_scroll.setVerticalScrollBarEnabled(false);
        content_scroll.setLayoutParams(params2);
        content_scroll.addView(content_layout, params2);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 1, 1);
        tab1.addView(content_scroll, params3);
        if (is_multichoose) {
            Button bNext = new Button(mActivity);
            bNext.setText(mActivity.getString(R.string.weiter));
            bNext.setBackgroundResource(R.drawable.blue_btn_background);
            bNext.setTextColor(Color.WHITE);
            bNext.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F,
                mActivity.getResources().getDisplayMetrics()));
            bNext.setPadding(50, 10, 50, 10);
            bNext.setTypeface(null, Typeface.BOLD);
            bNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextQuestion();
                }
            });
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params4.rightMargin = 10;
            params4.topMargin = 10;
            nextButtonLayout = new LinearLayout(mActivity);
            nextButtonLayout.setGravity(Gravity.RIGHT);
            nextButtonLayout.addView(bNext, params4);
            // Returning to an answered question shows Next at once if any stored answer is still
            // checked.
            boolean anyChecked = false;
            if (ansverList.size() > question_number) {
                Answer[] saved = ansverList.get(question_number);
                for (Answer a : saved) {
                    if (a.checked) {
                        anyChecked = true;
                    }
                }
            }
            nextButtonLayout.setVisibility(anyChecked ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content_layout.addView(nextButtonLayout, params5);
        }
    }

    /**
     * Draws a bioparameter question with up to three labelled values and a Next button that
     * appears only when every parameter has a value. Large screens edit rows in place with a
     * floating wheel; small screens open the full editor from showBioparamsDetails.
     */
    private void showBioparamsQuestion(int q_id, final int bioparamsset_id, String q_text) {
        tab1.removeAllViews();
        tab1.addView(inflater.inflate(MedicineActivity.getLayoutId("test_bioparams_layout"), null),
            0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (MedicineActivity.is_large_screen) {
            TableLayout tl = (TableLayout) tab1.findViewById(R.id.tableTestBioparamsInput);
            bioParamsNames = new TextView[3];
            bioParamsNames[0] = (TextView) tab1.findViewById(R.id.textViewBioParam1);
            bioParamsNames[1] = (TextView) tab1.findViewById(R.id.textViewBioParam2);
            bioParamsNames[2] = (TextView) tab1.findViewById(R.id.textViewBioParam3);
            bioParamsInputs = new TextView[3];
            bioParamsInputs[0] = (TextView) tab1.findViewById(R.id.textViewBioParamValue1);
            bioParamsInputs[1] = (TextView) tab1.findViewById(R.id.textViewBioParamValue2);
            bioParamsInputs[2] = (TextView) tab1.findViewById(R.id.textViewBioParamValue3);

            TableRow[] tableRowBioParams = { (TableRow) tl.findViewById(R.id.row0),
                    (TableRow) tl.findViewById(R.id.row1), (TableRow) tl.findViewById(R.id.row2) };
            for (int i = 0; i < bioParamsInputs.length; i++) {
                // Row tags run from 0 to 2 and select the bioParameters entry, name label and
                // value field that the large-screen listener uses.
                tableRowBioParams[i].setTag(i);
                tableRowBioParams[i].setOnClickListener(largeBioParamsClickListener);
            }
        }
        else {
            LinearLayout linearLayoutBioparamsSet = (LinearLayout) tab1
                .findViewById(R.id.linearLayoutBioparamsSet);
            linearLayoutBioparamsSet.setClickable(true);
            linearLayoutBioparamsSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBioparamsDetails(bioparamsset_id);
                }
            });
        }
        Answer[] saved = null;
        Cursor data = db.getAnsvers(q_id);
        if (data != null) {
            // The answers of a bioparameter question are stored together, each in the slot
            // matching its number, so the numbers must run from 0 to the answer count minus 1.
            // Example: three rows numbered 0, 1 and 2 fill saved[0] to saved[2].
            saved = new Answer[data.getCount()];
            while (data.moveToNext()) {
                Answer answer = new Answer(data);
                saved[answer.number] = answer;
            }
            data.close();
        }
        final Answer[] fsaved = saved;
        TextView textViewQuest = (TextView) tab1.findViewById(R.id.textViewQuestion);
        textViewQuest.setText(q_text);
        nextButton = (Button) tab1.findViewById(R.id.buttonNext);
        nextButton.setText(db.getBioparamsSetButton(bioparamsset_id));
        // Next records all answers of the question at question_number, using the same set-or-add
        // step as the single-choice listener. It then closes the large-screen wheel and moves on.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ansverList.set(question_number, fsaved);
                }
                catch (Exception e) {
                    ansverList.add(question_number, fsaved);
                }
                if (MedicineActivity.is_large_screen && (linearLayoutWheelContainer != null)) {
                    linearLayoutWheelContainer.setVisibility(View.GONE);
                }
                showNextQuestion();
            }
        });
        TextView[] textViewBioParams = { (TextView) tab1.findViewById(R.id.textViewBioParam1),
                (TextView) tab1.findViewById(R.id.textViewBioParam2),
                (TextView) tab1.findViewById(R.id.textViewBioParam3) };
        TextView[] textViewBioParamValues = {
                (TextView) tab1.findViewById(R.id.textViewBioParamValue1),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue2),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue3) };
        // The list is rebuilt from the database rows each time the question is drawn.
        bioParameters = new ArrayList<BioParameter>();
        data = db.getBioparams(bioparamsset_id);
        if (data != null) {
            while (data.moveToNext()) {
                BioParameter bioParameter = new BioParameter(data);
                bioParameters.add(bioParameter);
                textViewBioParams[data.getPosition()].setText(bioParameter.text);
                // Unset values (-1) show as an empty field, and so does a text value other than 0
                // or 1.
                if (bioParameter.is_text) {
                    if (test_id == 8) {
                        textViewBioParamValues[bioParameter.pos]
                            .setText((bioParameter.value == 0) ? mActivity.getString(R.string.mann)
                                : ((bioParameter.value == 1) ? mActivity.getString(R.string.frau)
                                    : ""));
                    }
                    else {
                        textViewBioParamValues[bioParameter.pos]
                            .setText((bioParameter.value == 0) ? mActivity
                                .getString(R.string.male)
                                : ((bioParameter.value == 1) ? mActivity
                                    .getString(R.string.female) : ""));
                    }
                }
                else {
                    textViewBioParamValues[data.getPosition()]
                        .setText((bioParameter.value != -1) ? bioParameter.value + "" : "");
                }
            }
            data.close();
        }

        // On small screens an untouched set shows only the eintragen string in the middle value
        // field, prompting a tap on the set.
        if (!MedicineActivity.is_large_screen && isBioparamsTotallyEmpty()) {
            textViewBioParamValues[0].setText("");
            textViewBioParamValues[1].setText(mActivity.getString(R.string.eintragen));
            textViewBioParamValues[2].setText("");
        }
        // Next stays hidden while any value is -1. An empty parameter list counts as filled.
        nextButton.setVisibility(isBioparamsTotallyFilled() ? View.VISIBLE : View.GONE);
        // Restores the top panel of the question screen, replacing the stop-edit button that
        // showBioparamsDetails sets.
        iTopBtnLabelResId = -1;
        bIsTopSearchEnabled = true;
        mActivity.updateTopPanelLabelsAndVisibility(this);
        mActivity.setTopLabel(mActivity.getResources().getStringArray(R.array.test_names_array)[position]);
    }

    /**
     * Small-screen editor: replaces tab1 with the details layout, fills the three rows from
     * bioParameters and makes each row open the wheel. The top button becomes the stop-edit button
     * handled by handleTopBtn.
     */
    private void showBioparamsDetails(int bioparamsset_id) {
        currentTestState = TestState.BIOPARAMS_DETAILS;
        tab1.removeAllViews();
        tab1.addView(
            inflater.inflate(MedicineActivity.getLayoutId("test_bioparams_layout_details"), null),
            0,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wheelView = (WheelView) tab1.findViewById(R.id.wheelView);
        // Stays hidden until a row is tapped, so the wheel never shows without a selected
        // parameter.
        wheelView.setVisibility(View.GONE);

        TextView[] textViewBioParams = { (TextView) tab1.findViewById(R.id.textViewBioParam1),
                (TextView) tab1.findViewById(R.id.textViewBioParam2),
                (TextView) tab1.findViewById(R.id.textViewBioParam3) };
        textViewBioParamValues = new TextView[] {
                (TextView) tab1.findViewById(R.id.textViewBioParamValue1),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue2),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue3) };
        LinearLayout[] linearLayoutBioParams = {
                (LinearLayout) tab1.findViewById(R.id.linearLayoutBioParam1),
                (LinearLayout) tab1.findViewById(R.id.linearLayoutBioParam2),
                (LinearLayout) tab1.findViewById(R.id.linearLayoutBioParam3) };

        for (BioParameter bioParameter : bioParameters) {
            textViewBioParams[bioParameter.pos].setText(bioParameter.text);
            if (bioParameter.is_text) {
                if (test_id == 8) {
                    textViewBioParamValues[bioParameter.pos]
                        .setText((bioParameter.value == 0) ? mActivity.getString(R.string.mann)
                            : ((bioParameter.value == 1) ? mActivity.getString(R.string.frau) : ""));
                }
                else {
                    textViewBioParamValues[bioParameter.pos]
                        .setText((bioParameter.value == 0) ? mActivity.getString(R.string.male)
                            : ((bioParameter.value == 1) ? mActivity.getString(R.string.female) : ""));
                }
            }
            else {
                textViewBioParamValues[bioParameter.pos]
                    .setText((bioParameter.value != -1) ? bioParameter.value + "" : "");
            }
            linearLayoutBioParams[bioParameter.pos].setTag(bioParameter.pos);
            linearLayoutBioParams[bioParameter.pos]
                .setOnClickListener(linearLayoutBioParamsClickListener);
        }

        iTopBtnLabelResId = R.string.topPanelBtnStopEdit;
        bIsTopSearchEnabled = false;
        mActivity.updateTopPanelLabelsAndVisibility(this);
        mActivity.setTopLabel(mActivity.getResources().getStringArray(R.array.test_names_array)[position]);
    }

    /**
     * Binds the large-screen wheel overlay. Its accept button closes the overlay, writes the three
     * current values to the database and re-checks whether Next may show.
     */
    private void showLargeBioparamsDetails() {
        linearLayoutWheelContainer = (LinearLayout) mActivity
            .findViewById(R.id.linearLayoutWheelContainer);
        bioParamsWheelCtrl = (BMIWheelCtrl) mActivity.findViewById(R.id.bmiWheelControl);
        bioParamsWheelCtrl.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutWheelContainer.setVisibility(View.GONE);
                db.setBioparameterValue(bioParameters.get(0).id, bioParameters.get(0).value,
                    bioParameters.get(1).id, bioParameters.get(1).value, bioParameters.get(2).id,
                    bioParameters.get(2).value);
                nextButton.setVisibility(isBioparamsTotallyFilled() ? View.VISIBLE : View.GONE);
            }
        });
        wheelView = bioParamsWheelCtrl.getWheelView();
    }

    /**
     * Returns false as soon as one value is -1, the unset marker.
     */
    private boolean isBioparamsTotallyFilled() {
        boolean result = true;
        for (BioParameter b : bioParameters) {
            if (b.value == -1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true when no value is 0 or above, so an empty list also counts as empty.
     */
    private boolean isBioparamsTotallyEmpty() {
        boolean result = true;
        for (BioParameter b : bioParameters) {
            if (b.value >= 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Stop-edit button of the small-screen editor: writes all three values to the database, then
     * leaves the editor through handleBackBtn, which redraws the question.
     */
    @Override
    public void handleTopBtn() {
        mActivity.showGlobalProgressBar();
        db.setBioparameterValue(bioParameters.get(0).id, bioParameters.get(0).value,
            bioParameters.get(1).id, bioParameters.get(1).value, bioParameters.get(2).id,
            bioParameters.get(2).value);
        mActivity.hideGlobalProgressBar();
        handleBackBtn();
    }

    /**
     * Copies the wheel's current item into the parameter at currentBioparamPos and into its value
     * field: bioParamsInputs on large screens, textViewBioParamValues on small ones. Numeric
     * values add back min_value, so item 75 with min_value 100 stores 175; text values store the
     * item index, 0 or 1.
     */
    private void updateStatus() {
        BioParameter bioParameter = bioParameters.get(currentBioparamPos);
        int newValue;
        if (MedicineActivity.is_large_screen) {
            if (bioParameter.is_text) {
                newValue = wheelView.getCurrentItem();
                bioParameter.value = newValue;
                if (test_id == 8) {
                    bioParamsInputs[currentBioparamPos]
                        .setText((newValue == 0) ? mActivity.getString(R.string.mann) : mActivity
                            .getString(R.string.frau));
                }
                else {
                    bioParamsInputs[currentBioparamPos].setText((newValue == 0) ? mActivity
                        .getString(R.string.male) : mActivity.getString(R.string.female));
                }
            }
            else {
                newValue = wheelView.getCurrentItem() + bioParameter.min_value;
                bioParameter.value = newValue;
                bioParamsInputs[currentBioparamPos].setText("" + newValue);
            }
        }
        else {
            if (bioParameter.is_text) {
                newValue = wheelView.getCurrentItem();
                bioParameter.value = newValue;
                if (test_id == 8) {
                    textViewBioParamValues[currentBioparamPos]
                        .setText((newValue == 0) ? mActivity.getString(R.string.mann) : mActivity
                            .getString(R.string.frau));
                }
                else {
                    textViewBioParamValues[currentBioparamPos].setText((newValue == 0) ? mActivity
                        .getString(R.string.male) : mActivity.getString(R.string.female));
                }
            }
            else {
                newValue = wheelView.getCurrentItem() + bioParameter.min_value;
                bioParameter.value = newValue;
                textViewBioParamValues[currentBioparamPos].setText("" + newValue);
            }
        }
    }

    /**
     * Records only the view type and the test id; question progress and answers are not part of
     * this state.
     */
    @Override
    public void saveState() {
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Constants.MENU_ITEM_TYPE_TESTS);
        savedState.put("TEST_ID", test_id);

    }

}
