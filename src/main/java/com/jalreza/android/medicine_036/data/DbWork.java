/*
 * Wraps one read-write SQLite handle on a database file under DB_PATH and offers query and update
 * helpers for menus, bookmarks, topics and glossary, alarm schedules, tests, bioparameters, tool
 * checklists, videos and galleries. The constructor asks DataBaseHelper to create the file if
 * needed, opens it, and then makes sure the video and gallery tables exist. Most helpers go
 * through executeQuery or executeDDL, which serialize on the static lockObject and skip the work
 * when the handle is null or closed. Most content queries append the condition from
 * MedicineActivity.getWhereLocaleQ(), so they see only rows of the current locale. Returned
 * cursors are open, and the caller must close them.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.jalreza.android.medicine_036.AlarmService.AlarmData;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DbWork {

    public final static int VERSION_TYPE = 0;

    /**
     * Joined to DB_NAME by plain string formatting, so the trailing slash is what separates the
     * folder from the file name.
     */
    public final static String DB_PATH = "sdcard/.spMedicineData/";

    public final static String DB_NAME = "medicine_db_without";

    protected SQLiteDatabase db = null;

    /**
     * Set once in the constructor from createDataBase's result and only read back through
     * isDBWasPresent.
     */
    boolean bDBWasPresent;
    Context context;

    /**
     * The values are not in declaration order: VORBEUGEN is 6 and RUCKENSCHULE is 7, so compare by
     * constant, never by position.
     */
    public static final int ARTICLE_CATEGORY_BEHANDLUNG = 1;
    public static final int ARTICLE_CATEGORY_KRANKHEITEN_AZ = 2;
    public static final int ARTICLE_CATEGORY_KRANKHEITEN_HAUFIGSTE = 3;
    public static final int ARTICLE_CATEGORY_KRANKHEITEN_KINDER = 4;
    public static final int ARTICLE_CATEGORY_FITAKTIV_SPORTARTEN = 5;
    public static final int ARTICLE_CATEGORY_FITAKTIV_RUCKENSCHULE = 7;
    public static final int ARTICLE_CATEGORY_FITAKTIV_VORBEUGEN = 6;
    public static final int ARTICLE_CATEGORY_FITAKTIV_FIT_IM_BURE = 8;

    public static final int ARTICLE_CATEGORY_SYMPTOME_AZ = 9;
    public static final int ARTICLE_CATEGORY_SYMPTOME_ALLGEMEIN = 10;
    public static final int ARTICLE_CATEGORY_SYMPTOME_HAUT = 11;

    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_0 = 12;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_1 = 13;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_2 = 14;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_3 = 15;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_4 = 16;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_5 = 17;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_6 = 18;
    public static final int ARTICLE_CATEGORY_SYMPTOME_OVERVIEW_7 = 19;

    /**
     * Static, so all DbWork instances serialize on one monitor even though each holds its own db
     * handle. A transaction holds it from begin to end (MedDBUpdater), so no other instance waits
     * for the database while holding it.
     */
    static Object lockObject = new Object();

    /**
     * Construction needs all three steps in order: create the file, open it, then run
     * createVideoTable on the open handle; a failure in either of the first two ends in an
     * Exception with a fixed message.
     */
    public DbWork(Context appContext) throws Exception {
        context = appContext;

        // Create database if it does not exist
        DataBaseHelper myDbHelper = null;
        myDbHelper = new DataBaseHelper(context, DB_PATH, DB_NAME);
        try {
            // Any exception from the helper is replaced by a generic one, so the original cause is
            // lost to the caller.
            bDBWasPresent = myDbHelper.createDataBase();
        }
        catch (Exception ioe) {
            throw new Exception("Unable to create database");
        }
        // Open db
        try {
            synchronized (lockObject) {
                // Opened under the shared lock, so it cannot interleave with another instance's
                // statements.
                db = SQLiteDatabase.openDatabase(String.format("%s%s", DB_PATH, DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
            }
        }
        catch (Exception sqle){
            sqle.printStackTrace();
            throw new Exception("Unable to open database");
        }

        // Runs on every construction; the "if not exists" clauses make repeated runs harmless for
        // an existing file.
        createVideoTable(db);
    }

    public boolean isDBWasPresent(){
        return bDBWasPresent;
    }

    public void closeDB() {
        synchronized (lockObject) {
            // db is not reset to null, so afterwards every helper sees isOpen() false and does
            // nothing, and executeQuery returns null.
            db.close();
        }
    }

    public boolean isDBUnlocked(){
        // Not synchronized on lockObject; it reports only a snapshot, and another thread may take
        // the lock right after it returns true.
        if((db != null) && (!db.isDbLockedByCurrentThread()) && (!db.isDbLockedByOtherThreads()) ){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Errors are printed and not rethrown, so a caller cannot tell whether the statement ran.
     */
    public void executeDDL(String strSql){
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                try {
                    db.execSQL(strSql);
                }
                catch(Exception sqle){
                    sqle.printStackTrace();
                }
            }
        }
    }

    public void executeDDL(String strSql, Object[] bindArgs){
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                try {
                    db.execSQL(strSql, bindArgs);
                }
                catch(Exception sqle){
                    sqle.printStackTrace();
                }
            }
        }
    }

    /**
     * The cursor is created under the lock, but its rows are read after the lock is released,
     * while the caller walks it.
     */
    public Cursor executeQuery(String strSql){
        Cursor result = null;
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                result = db.rawQuery(strSql, null);
            }
        }

        return result;
    }

    /**
     * The same with its values bound to the "?" of the statement.
     */
    public Cursor executeQuery(String strSql, String[] selectionArgs){
        Cursor result = null;
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                result = db.rawQuery(strSql, selectionArgs);
            }
        }
        return result;
    }

    /**
     * Only rows with barPosition above 0 appear, sorted by that value; the locale condition is
     * prefixed with t1. so it applies to the menu table.
     */
    public Cursor getBottomPanelItems(){
        String sql = "select t1.id, t1.title from menu as t1 JOIN menu_val as t2 ON t1.[id] = t2.id where t2.barPosition>0 AND t1."+MedicineActivity.getWhereLocaleQ()+" order by t2.barPosition;";
        return executeQuery(sql);
    }

    public Cursor getMainMenuItems(){
        String sql = "select id, title from menu WHERE "+MedicineActivity.getWhereLocaleQ()+" order by id;";
        return executeQuery(sql);
    }

    public void setBottomMenuItemPosition(int type, int pos){
        // A pos of 0 or below drops the item from getBottomPanelItems, which keeps only
        // barPosition > 0.
        String sql = "update menu_val set barPosition = "+pos+" where id=="+type+";";
        executeDDL(sql);
    }

    public void addBookmark(int topicID, int bookmarkID){
        String sql = String.format("INSERT INTO bookmarks(tid, gid) VALUES(%d, %d);", topicID, bookmarkID);
        executeDDL(sql);
    }

    /**
     * Returns -100 when the topic has no bookmark; if several rows exist, only the first one
     * returned is used.
     */
    public int getBookmarkedGlossaryForTopic(int topicID){
        String sql = String.format("select gid from bookmarks where tid==%d;", topicID);
        int result = -100;
        Cursor data = executeQuery(sql);
        if(data != null) {
            if (data.moveToNext()) {
                //get the value from the column
                result = data.getInt(0);
            }
            data.close();
        }
        return result;
    }

    public void clearBookmarks(int topicID){
        String sql = String.format("delete from bookmarks where tid==%d;", topicID);
        executeDDL(sql);
    }

    /**
     * Values are bound in the same order as the placeholders: last_update, title, url,
     * description, id; date(?) lets SQLite normalize the date string and stores NULL if it cannot
     * parse it.
     */
    public void updateTopic(int id, String title, String url, String description, String last_update){
        String sql = String.format(
                "UPDATE topics SET last_update=date(?), title=?, url=?, description=? WHERE id=? AND %s;",
                MedicineActivity.getWhereLocaleQ());

        executeDDL(sql, new Object[]{last_update, title, url, description, id});
    }

    public void addTopic(int id, String title, String url, String last_update, String description){
        String sql = "INSERT INTO topics(id, title, url, last_update, description, locale) VALUES(?, ?, ?, date(?), ?, ?);";
        // The locale column comes from MedicineActivity.getLocale(), so a row added here matches
        // the locale filter of the read queries only while that locale is active.
        executeDDL(sql, new Object[]{id, title, url, last_update, description, MedicineActivity.getLocale()});
    }

    public void addGlossary(int topic, String chapter_name, String parent, String title, String description){
        String sql = "INSERT INTO glossary(topic, chapter_name, parent, title, description, locale) VALUES(?, ?, ?, ?, ?, ?)";
        executeDDL(sql, new Object[]{topic, chapter_name, parent, title, description, MedicineActivity.getLocale()});
    }

    /**
     * Only glossary rows of the current locale are removed; other locales keep theirs.
     */
    public void deleteGlossary(int topic_id){
        String sql = String.format(
                "DELETE FROM glossary WHERE topic=%d AND %s", topic_id, MedicineActivity.getWhereLocaleQ()
        );
        executeDDL(sql);
    }

    // Returns the active alarms for today that fell due after the given time, or null if none
    public AlarmData getTabbletAlarm(String dt)
    {
        Log.v("ALERT", dt);
        // Matches alarms whose time lies after dt and no later than the current local time. The
        // weekday test shifts 1 by strftime %w (Sunday 0 to Saturday 6): on Wednesday %w is 3, 1
        // << 3 is 8, and a mask of 8 or 127 passes while a mask of 1 fails.
        String buff = "select potion, alarm_id  from schedule  where  alarm_time <= time(\"now\", \"localtime\") " +
                "and alarm_time > time(\""+ dt +"\") " +
                "and ((1 << cast(strftime(\"%w\", \"now\", \"localtime\" ) as int) & day_of_week_mask) <> 0 ) and is_active == 1";
        Cursor alarm_items = executeQuery(buff);

        // The arrays are sized from the row count, so the loop below fills exactly count slots;
        // with no rows, ai stays null and moveToFirst is false, so ai is never dereferenced.
        int count = alarm_items!=null ? alarm_items.getCount() : 0;
        AlarmData ai = null;

        if (count > 0) {
            ai = new AlarmData();
            ai.alarm_id = new int[count];
            ai.potion = new String[count];
        }

        int i=0;
        if (alarm_items!= null && alarm_items.moveToFirst()) {
            do {
                ai.potion[i] = alarm_items.getString(0);
                ai.alarm_id[i] = alarm_items.getInt(1);
                i++;
            } while (alarm_items.moveToNext());
        }

        if (alarm_items != null) {
            alarm_items.close();
        }

        return ai;
    }

    //DB call to retrieve all active alarms for the given day of week
    public Cursor getAlarmsForDayOfWeek(int day) {
        String sql = "select alarm_id, is_active, potion, day_of_week_mask, alarm_time from schedule where  (1 << %d & day_of_week_mask) <> 0  and is_active == 1";
        // day is shifted by one, so day 1 tests bit 0, the same bit that getTabbletAlarm uses for
        // Sunday through strftime %w; day 7 tests bit 6.
        return executeQuery(String.format(sql, day - 1));
    }

    /**
     * Returns the tip rows (glossary topic -1) only if the topics row with id -1 was last updated
     * today; otherwise null.
     */
    public Cursor getTodayTip() {
        String todayDate;
        Cursor result = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date comes from the device's default time zone, in the same yyyy-MM-dd form that
        // SQLite date() produces, so the two can be compared.
        todayDate = sdf.format(new Date(System.currentTimeMillis()));
        Cursor data = executeQuery(String.format("SELECT * FROM topics WHERE id=-1 AND date(last_update) = date('%s') AND %s", todayDate, MedicineActivity.getWhereLocaleQ()));
        if(data != null && data.moveToFirst() && data.getInt(data.getColumnIndex("id")) == -1) {
            result = executeQuery("SELECT * FROM glossary WHERE topic=-1 AND "+MedicineActivity.getWhereLocaleQ());
        }
        if(data != null) {
            data.close();
        }
        return result;
    }

    /**
     * Same rows as getTodayTip but without the date check, so it also returns an older tip.
     */
    public Cursor getLastTodayTip() {
        return executeQuery("SELECT * FROM glossary WHERE topic=-1 AND "+MedicineActivity.getWhereLocaleQ());
    }

    public void addBMIVerlauf(float bmi, int age, int weight, int height, int result_id) {
        // Uses a compiled statement with bound values under the lock; the float bmi is widened to
        // double, and the statement is closed even when execute throws.
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                SQLiteStatement stmt = db.compileStatement("INSERT INTO bmi_verlauf (bmi, age, weight, height, result_id) VALUES (?, ?, ?, ?, ?)");
                stmt.bindDouble(1, bmi);
                stmt.bindLong(2, age);
                stmt.bindLong(3, weight);
                stmt.bindLong(4, height);
                stmt.bindLong(5, result_id);
                try {
                    stmt.execute();
                } finally {
                    stmt.close();
                }
            }
        }
    }

    public static final String DRINKS_TABLE = "drinks";

    public static final String VIDEO_TABLE = "video";
    public static final String VCATEGORY_TABLE = "vcategory";
    public static final String VIDEO_TO_CATEGORY_TABLE = "video_to_vcategory";

    // TYPES OF BOOKMARKS
    public static final int TYPE_BOOKMARK = 1;
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_GALLERY = 3;

    // GALLERY
    public static final String GALLERY_TABLE = "gallery";
    public static final String GALLERY_IMAGE_TABLE = "gallery_image";


    // TESTS
    public static final String TESTS_TABLE = "test";
    public static final String QUESTIONS_TABLE = "questions";
    public static final String ANSWERS_TABLE = "answers";
    public static final String RESULTS_TABLE = "results";

    // BIOPARAMS
    public static final String BIOPARAMS_TABLE = "bioparams";
    public static final String BIOPARAMS_SET_TABLE = "bioparams_set";
    public static final String BIOPARAMS_TABLE_VAL = "bioparams_val";
    public static final String BIO_BSET_TABLE = "bio_set";

    /**
     * The test, question and result helpers below all filter by the current locale.
     */
    public Cursor getTest(int id ) {
        return executeQuery(String.format("SELECT * FROM %s WHERE id=%d AND %s", TESTS_TABLE, id, MedicineActivity.getWhereLocaleQ()));
    }

    public Cursor getAllQuestions(int test_id) {
        return executeQuery(String.format("SELECT * FROM %s WHERE test_id=%d AND %s ORDER BY number", QUESTIONS_TABLE, test_id, MedicineActivity.getWhereLocaleQ()));
    }

    public Cursor getQuestion(int test_id, int q_order_num) {
        return executeQuery(String.format("SELECT * FROM %s WHERE test_id=%d AND number=%d  AND %s", QUESTIONS_TABLE, test_id, q_order_num, MedicineActivity.getWhereLocaleQ()));
    }

    public Cursor getAnsvers(int question_id) {
        return executeQuery(String.format("SELECT * FROM %s WHERE question_id=%d AND %s ORDER BY number", ANSWERS_TABLE, question_id, MedicineActivity.getWhereLocaleQ()));
    }

    public Cursor getResults(int test_id, int score) {
        // Both bounds are inclusive: a score of 7 matches a row with value_from 5 and value_to 7,
        // and a score on a shared boundary matches both neighbouring rows.
        return executeQuery(String.format("SELECT * FROM %s WHERE test_id=%d AND value_from<=%d AND value_to>=%d AND %s", RESULTS_TABLE, test_id, score, score, MedicineActivity.getWhereLocaleQ()));
    }


    /**
     * Returns "" when no set with this id exists in the current locale.
     */
    public String getBioparamsSetButton(int id) {
        String result = "";
        Cursor data = executeQuery(String.format("SELECT * FROM %s WHERE id=%d AND %s", BIOPARAMS_SET_TABLE, id, MedicineActivity.getWhereLocaleQ()));
        if(data != null && data.moveToFirst()) result = data.getString(data.getColumnIndex("next_button_text"));
        if(data != null) {
            data.close();
        }
        return result;
    }

    public Cursor getBioparams(int id) {
        String sql = null;
        // Joins each bioparameter with its value row and keeps only ids linked to set id through
        // bio_set; the locale condition applies to bioparams only.
        sql = String.format( " select t1.id, t1.set_id, t1.text, t2.value, t1.max_value, t1.is_text, t1.min_value, t1.locale from bioparams as t1 " +
                "JOIN bioparams_val as t2 " +
                "ON t1.[id] = t2.id " +
                "where t1.%s AND t2.id IN (SELECT bioparams.id FROM bioparams JOIN bio_set ON bioparams.id=bio_set.bio AND bio_set.bset=%d)", MedicineActivity.getWhereLocaleQ(), id);
        return executeQuery(sql);
    }

    /**
     * Three separate updates, each taking the lock on its own; they become one unit only inside
     * beginTransaction, setTransactionSuccessful and endTranscation.
     */
    public void setBioparameterValue(int id1, int value1, int id2, int value2, int id3, int value3) {
        String sql = String.format("UPDATE %s SET value=%d WHERE id=%d", BIOPARAMS_TABLE_VAL, value1, id1);
        executeDDL(sql);
        sql = String.format("UPDATE %s SET value=%d WHERE id=%d", BIOPARAMS_TABLE_VAL, value2, id2);
        executeDDL(sql);
        sql = String.format("UPDATE %s SET value=%d WHERE id=%d", BIOPARAMS_TABLE_VAL, value3, id3);
        executeDDL(sql);
    }

    public void setBioparameterValue(int id, int value) {
        String sql = String.format("UPDATE %s SET value=%d WHERE id=%d", BIOPARAMS_TABLE_VAL, value, id);
        executeDDL(sql);
    }

    /**
     * Returns -1 when no value row exists, which a caller cannot tell apart from a stored -1.
     */
    public int getBioparameterValue(int id) {
        int result = -1;
        Cursor data = executeQuery(String.format("SELECT value FROM %s WHERE id=%d", BIOPARAMS_TABLE_VAL, id));
        if (data != null && data.moveToFirst()) result = data.getInt(0);
        if (data != null) {
            data.close();
        }
        return result;
    }

    public Cursor getAllToolsReiseapo() {
        // Joins each item with its state row by id; items without a state row are left out.
        String query = String.format("SELECT t1.id,t1.title,t1.type, t2.state, t1.locale FROM %s as t1 JOIN %s as t2 ON t1.[id] = t2.id WHERE t1.%s", "tools_reiseapo", "tools_reiseapo_val", MedicineActivity.getWhereLocaleQ());
        return executeQuery(query);
    }

    public Cursor getAllToolsHausapo() {
        String query = String.format("SELECT t1.id,t1.title, t2.state, t1.locale FROM %s as t1 JOIN %s as t2 ON t1.[id] = t2.id WHERE t1.%s", "tools_hausapo", "tools_hausapo_val", MedicineActivity.getWhereLocaleQ());
        return executeQuery(query);
    }

    public void setToolsReiseapo(int id, int state) {
        String sql = String.format("UPDATE %s SET state=%d WHERE id=%d", "tools_reiseapo_val", (state), id);
        executeDDL(sql);
        System.out.println("setToolsReiseapo: id="+id+" COMMIT");
    }

    public void setToolsHausapo(int id, int state) {
        String sql = String.format("UPDATE %s SET state=%d WHERE id=%d", "tools_hausapo_val", state, id);
        executeDDL(sql);
        System.out.println("setToolsHausapo: id="+id+" COMMIT");
    }

    public void clearToolsReiseapo(int type) {
        System.out.println("clearToolsReiseapo: type="+type+" START");
        // Resets only items of the given type, picking their ids from tools_reiseapo.
        String sql = String.format("UPDATE %s SET state=0 WHERE id IN (SELECT id FROM %s WHERE type=%d)", "tools_reiseapo_val", "tools_reiseapo", type);
        executeDDL(sql);
        System.out.println("clearToolsReiseapo: type="+type+" FINISH");
    }

    public void clearToolsHausapo() {
        System.out.println("clearToolsHausapo: START");
        // Resets every row regardless of locale.
        String sql = String.format("UPDATE %s SET state=0", "tools_hausapo_val");
        executeDDL(sql);
        System.out.println("clearToolsHausapo: FINISH");
    }

    /**
     * Returns the desc of the first matching row, or "" when none.
     */
    public String getToolsReiseapoData(int pid) {
        String result = "";
        Cursor data = executeQuery(String.format("SELECT desc FROM %s WHERE pid=%d AND %s", "tools_reiseapo_data", pid, MedicineActivity.getWhereLocaleQ()));
        if (data != null && data.moveToFirst()) result = data.getString(0);
        if (data != null) {
            data.close();
        }
        return result;
    }

    // get type flags for article
    public int getArticleTypeFlags(int topicID){
        int ret = 0;
        String query = String.format("select type_id from article_categories where topic_id == %d", topicID);

        Cursor c = executeQuery(query);
        if (c != null && c.moveToFirst()) {
            do {
                int t = c.getInt(0);
                ret |= (1 << t);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return ret;
    }

    public boolean checkArticleType(int typeFlags, int checkType){
        // With the flags 36 from the example above, checkType 5 gives 32 & 36 = 32, so true;
        // checkType 3 gives 0, so false.
        return (((1 << checkType) & typeFlags) > 0);
    }

    // Check whether is erste hilfe topic or not
    public boolean bIsErsteHilfe(int topicID){
        // True when at least one row with this id exists in the current locale.
        String query = String.format("select id from erstehilfe_topics where id == %d AND %s", topicID, MedicineActivity.getWhereLocaleQ());
        boolean isErste = false;
        Cursor c = executeQuery(query);
        if (c != null) {
            if (c.moveToFirst()) {
                isErste = true;
            }
            c.close();
        }
        return isErste;
    }

    // trans
    public void beginTransaction(){
        // The lock is held only for this call; the SQLite transaction stays open on this handle
        // until endTranscation.
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                db.beginTransaction();
            }
        }
    }

    public void setTransactionSuccessful(){
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                db.setTransactionSuccessful();
            }
        }
    }

    /**
     * The work is committed only if setTransactionSuccessful was called after beginTransaction;
     * otherwise it is rolled back.
     */
    public void endTranscation(){
        synchronized (lockObject) {
            if((db != null) && (db.isOpen())) {
                db.endTransaction();
            }
        }
    }

    public boolean isDbOpen(){
        synchronized (lockObject) {
            return ((db != null) & (db.isOpen()));
        }
    }




    /**
     * Runs in the constructor without taking lockObject and creates the video, category, link and
     * gallery tables if they are missing.
     */
    private void createVideoTable(SQLiteDatabase db) {
        String table = "CREATE TABLE if not exists "+ VIDEO_TABLE+"(" +
                "id INTEGER PRIMARY KEY, "+
                "video_url TEXT, "+
                "image_path TEXT, " +
                "title TEXT, "+
                "description TEXT, " +
                "shrt_teaser TEXT)";
        db.execSQL(table);

        table = "CREATE TABLE if not exists "+ VCATEGORY_TABLE+"(" +
                "id INTEGER PRIMARY KEY, "+
                "name TEXT)";
        db.execSQL(table);
        // The composite primary key allows each category and video pair only once, which lets
        // insertVideoToCategory replace instead of duplicating.
        table = "CREATE TABLE if not exists "+ VIDEO_TO_CATEGORY_TABLE +"(" +
                "vcategory_id INTEGER, " +
                "video_id INTEGER, " +
                "PRIMARY KEY (vcategory_id, video_id))";
        db.execSQL(table);

        table = "CREATE TABLE if not exists "+ GALLERY_TABLE+"(" +
                "id INTEGER PRIMARY KEY, "+
                "title TEXT, "+
                "preview_img TEXT, " +
                "preview_headline TEXT, "+
                "preview_descr TEXT)";
        db.execSQL(table);

        // This table has no key, so each insertImageGallery call adds a new row.
        table = "CREATE TABLE if not exists "+ GALLERY_IMAGE_TABLE+"(" +
                "gallery_id INTEGER, "+
                "img_path TEXT, " +
                "img_descr TEXT)";
        db.execSQL(table);

    }

    public void insertGallery(int galleryId, String title, String preview_img,
                            String preview_headline, String preview_descr) {
        // Replacing the gallery and then deleting its images means any images must be added again
        // with insertImageGallery after this call; calling it in the other order loses them.
        executeDDL("INSERT OR REPLACE into "+GALLERY_TABLE+" " +
                "(id, title, preview_img, preview_headline, preview_descr) values(?, ?, ?, ?, ?);",
                new Object[]{galleryId, title, preview_img, preview_headline, preview_descr});
        // remove the gallery's previous images
        executeDDL("delete from "+GALLERY_IMAGE_TABLE+" where gallery_id==?;", new Object[]{galleryId});
    }

    public void insertImageGallery(int id, String imgPath, String imgDescr) {
        // Duplicates are kept: the same path inserted twice shows up twice.
        executeDDL("INSERT into "+GALLERY_IMAGE_TABLE+" (gallery_id, img_path, img_descr) values(?, ?, ?);",
                new Object[]{id, imgPath, imgDescr});

    }

    public void insertVideo(int id, String url, String image_path,
                            String title, String description, String shrt_teaser) {

        // An existing row with the same id is replaced in full, so any column passed as null
        // overwrites the stored value.
        executeDDL("INSERT OR REPLACE into "+VIDEO_TABLE+" (id, video_url, image_path, title, description, shrt_teaser) values(?, ?, ?, ?, ?, ?);",
                new Object[]{id, url, image_path, title, description, shrt_teaser});
    }

    public void insertVCategory(int category_id, String name) {
        executeDDL("INSERT OR REPLACE into "+VCATEGORY_TABLE +" (id, name) values(?, ?);",
                new Object[]{category_id, name});
    }

    public void insertVideoToCategory(int category_id, int video_id) {
        executeDDL("INSERT OR REPLACE into "+VIDEO_TO_CATEGORY_TABLE +" (vcategory_id, video_id) values(?, ?);",
                new Object[]{category_id, video_id});
    }
}
