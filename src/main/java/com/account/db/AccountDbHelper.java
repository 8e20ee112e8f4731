/*
 * Stores account credentials and channel configuration in one local SQLite database through a
 * shared helper. onCreate builds four tables: guest accounts, logged-in accounts, a second table
 * of account rows, and per-channel configuration with three number fields. ensureTable and
 * hasTable check for a table at run time, and ensureTable can recreate it. Query methods return a
 * live Cursor for the caller to read. The "missing" checks, the updates and loadUnionConfig turn
 * row counts or rows into a boolean or a map. Two query methods also keep their cursor in the
 * static lastCursor.
 */
package com.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;

import java.util.HashMap;

public class AccountDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and rebuilds tables and so discards their stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "account_db";//数据库名称
    private static final String TABLE_NAME_ACCOUNT = "TABLE_NAME_ACCOUNT";//保存游客账号信息
    private static final String TABLE_NAME_LEMON_ACCOUNT = "TABLE_NAME_LEMON_ACCOUNT";//保存账号信息
    private static final String TABLE_NAME_LEMON_ACCOUNTTWICE = "TABLE_NAME_LEMON_ACCOUNTTWICE";//二次登录保存账号信息
    private static final String TABLE_NAME_UNIONCONFIG = "TABLE_NAME_UNIONCONFIG";//保存联运信息
    /**
     * Shared by every caller. queryAccounts and queryLemonAccountsCached overwrite it on each
     * call, so it holds the cursor of whichever of those two ran last.
     */
    public static Cursor lastCursor;//最近一次保存的查询游标
    public static AccountDbHelper instance;
    /**
     * Lazily creates one helper under the class lock, so concurrent first calls still share a
     * single instance; on later calls the context argument is ignored.
     */
    public static synchronized AccountDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDbHelper(context);
        }
        return instance;
    }
    public AccountDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    //检查表是否存在，不存在则创建；返回创建前是否存在
    public boolean ensureTable(String tableName){
        // exist reports the state before any creation: true means the table was already there,
        // false means it was just created or an exception was caught and logged. Only the four
        // table names declared in this class have a CREATE statement below; any other missing name
        // leaves sql null.
        boolean exist = false;
        String sql = null;
        try{
            if(tableName!=null){
                SQLiteDatabase database = getReadableDatabase();
                // COUNT(*) always yields one row, so count is above zero only when a table with
                // that exact name exists.
                String queryTable = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?";
                Cursor cursor = database.rawQuery(queryTable, new String[]{tableName});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        exist = true;
                    }
                }
                if(!exist){
                    if(tableName.equals(TABLE_NAME_ACCOUNT)){
                        // These column layouts match onCreate, so a table recreated here accepts
                        // the same inserts and queries as one built at install time.
                        sql = "Create table if not exists "+ TABLE_NAME_ACCOUNT +"(_id integer primary key autoincrement,type text not null,account text not null,pwd text not null)";
                    }else if(tableName.equals(TABLE_NAME_LEMON_ACCOUNT)){
                        sql = "Create table if not exists "+ TABLE_NAME_LEMON_ACCOUNT +"(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)";
                    }else if(tableName.equals(TABLE_NAME_LEMON_ACCOUNTTWICE)){
                        sql = "Create table if not exists "+ TABLE_NAME_LEMON_ACCOUNTTWICE +"(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)";
                    }else if(tableName.equals(TABLE_NAME_UNIONCONFIG)){
                         sql = "Create table if not exists "+ TABLE_NAME_UNIONCONFIG +"(_id integer primary key autoincrement,segment text not null,channel text not null,number1 text ,number2 text ,number3 text )";
                    }
                    database.execSQL(sql);
                }
            }
        }catch (Exception e){
            ExceptionLogger.logException(e);
        }
        return exist;
    }

    /**
     * Runs the same sqlite_master lookup as ensureTable without creating anything; a null name or
     * a caught exception gives false.
     */
    public boolean hasTable(String tableName){
        boolean exist = false;
        try{
            if(tableName!=null){
                SQLiteDatabase database = getReadableDatabase();
                String queryTable = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?";
                Cursor cursor = database.rawQuery(queryTable, new String[]{tableName});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        exist = true;
                    }
                }
            }
        }catch (Exception e){
            ExceptionLogger.logException(e);
        }
        return exist;
    }

    /**
     * Called once, when the database file is first created; the IF NOT EXISTS clauses also let
     * onUpgrade reuse it after dropping tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        int tag = 111111;
        LogUtil.log("TalsaRenDBHelper", tag);
        //游客账号表，字段分别是ID，类型，帐号，密码
        String sql = "Create table if not exists "+ TABLE_NAME_ACCOUNT +"(_id integer primary key autoincrement,type text not null,account text not null,pwd text not null)";
        db.execSQL(sql);
        //账号表，字段分别是ID，登录方式，昵称，账号，密码，用户Id
        sql = "Create table if not exists "+ TABLE_NAME_LEMON_ACCOUNT +"(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)";
        db.execSQL(sql);
        sql = "Create table if not exists "+ TABLE_NAME_LEMON_ACCOUNTTWICE +"(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)";
        db.execSQL(sql);
        //联运表，字段ID，分包名，渠道，number1~number3
        sql = "Create table if not exists "+ TABLE_NAME_UNIONCONFIG +"(_id integer primary key autoincrement,segment text not null,channel text not null,number1 text ,number2 text ,number3 text )";
        db.execSQL(sql);
    }
    /**
     * Drops three tables and rebuilds them through onCreate, so their data is lost on a version
     * change. TABLE_NAME_LEMON_ACCOUNTTWICE is not dropped here, so onCreate's IF NOT EXISTS
     * leaves that table and its rows as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME_ACCOUNT);
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME_LEMON_ACCOUNT);
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME_UNIONCONFIG);
        onCreate(db);
    }

    /**
     * 查询游客帐号
     * @return
     */
    public Cursor queryAccounts() {
        SQLiteDatabase db = getReadableDatabase();
        // Selects every column of every guest row and also stores the cursor in lastCursor.
        lastCursor = db.query(TABLE_NAME_ACCOUNT, null, null, null, null, null, null);;
        return lastCursor;
    }

    /**
     * 新增账号
     * @param type
     * @param nick
     * @param account
     * @param pwd
     * @param userId
     */
    public void insertLemonAccount(String type, String nick, String account, String pwd, String userId){
        LogUtil.log("TalsaRenDBHelper", "进入db进行insert");
        // Binds all five values as arguments instead of concatenating them into the SQL. No
        // existing-row check happens here, so two calls with the same user_id store two rows.
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into "+ TABLE_NAME_LEMON_ACCOUNT +"(type,nick,account,pwd,user_id) values(?,?,?,?,?)";
        String[] types = { type,nick, account, pwd,userId};
        db.execSQL(sql, types);
        LogUtil.log("TalsaRenDBHelper", "进入db进行insert完成");
    }
    //查询账号
    public Cursor queryLemonAccounts() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns every row and column of the account table; closing the cursor is left to the
        // caller.
        Cursor cursor = db.query(TABLE_NAME_LEMON_ACCOUNT, null, null, null, null, null, null);
        return cursor;
    }
    //删除所有账号
    public void clearLemonAccounts() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(TABLE_NAME_LEMON_ACCOUNT, null, null);
    }
    /**
     *  查询账号，并保存到静态游标
     */
    public Cursor queryLemonAccountsCached() {
        SQLiteDatabase db = getReadableDatabase();
        // Same query as queryLemonAccounts, but the cursor is also kept in the static lastCursor
        // so other code can reach it later.
        lastCursor = db.query(TABLE_NAME_LEMON_ACCOUNT, null, null, null, null, null, null);;
        return lastCursor;
    }
    /**
     * Returns true when no account row has this user_id and false when one or more do. The loop
     * only logs each match's type, nick, account and user_id and does not affect the result. For
     * example, two rows with user_id "7" give a count of 2 and a result of false.
     */
    public boolean isLemonAccountMissing(String userId){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_LEMON_ACCOUNT, null, "user_id=?", new String[]{userId}, null, null,null);
        LogUtil.log("TalsaRenDBHelper", "cursor数据："+ cursor.getCount());
        if(cursor!=null && 0 < cursor.getCount() ){
            while (cursor.moveToNext()){
                int colType = cursor.getColumnIndex("type");
                int colNick = cursor.getColumnIndex("nick");
                int colAccount = cursor.getColumnIndex("account");
                int colUserId = cursor.getColumnIndex("user_id");
                String type = cursor.getString(colType);
                String nick = cursor.getString(colNick);
                String account = cursor.getString(colAccount);
                String user_id = cursor.getString(colUserId);
                Log.d("TalsaRenDBHelper",type);
                Log.d("TalsaRenDBHelper",nick);
                Log.d("TalsaRenDBHelper",account);
                Log.d("TalsaRenDBHelper",user_id);
            }
        }
        int count = cursor.getCount();
        LogUtil.log("TalsaRenDBHelper", "cursor数据："+ count);
        if(count==0){
            LogUtil.log("TalsaRenDBHelper", "查询lemonaccount不到对应的数据");
           return true;
        }else{
            LogUtil.log("TalsaRenDBHelper", "查询lemonaccount到对应的数据");
            return false;
        }
    }
    /**
     * Follows the same pattern as isLemonAccountMissing, but over the guest table filtered by
     * type; true means no guest row of that type exists.
     */
    public boolean isGuestAccountMissing (String type){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_ACCOUNT, null, "type=?", new String[]{type}, null, null,null);
        LogUtil.log("TalsaRenDBHelper", "guest_cursor数据："+ cursor.getCount());
        if(cursor!=null && 0 < cursor.getCount()){
            while (cursor.moveToNext()){
                int colType = cursor.getColumnIndex("type");
                int colAccount = cursor.getColumnIndex("account");
                String type1 = cursor.getString(colType);
                String account = cursor.getString(colAccount);
                Log.d("TalsaRenDBHelper",type1);
                Log.d("TalsaRenDBHelper",account);
            }
        }
        int count = cursor.getCount();
        LogUtil.log("TalsaRenDBHelper", "cursor数据："+ count);
        if(count==0){
            LogUtil.log("TalsaRenDBHelper", "查询lemonaccountguest不到对应的数据");
            return true;
        }else{
            LogUtil.log("TalsaRenDBHelper", "查询lemonaccountguest到对应的数据");
            return false;
        }
    }
    /**
     * Overwrites all five columns of rows whose user_id matches, writing user_id back with the
     * same value. Returns true only when exactly one row changed. No match gives 0 and two
     * duplicate rows give 2, and both return false even though in the second case both rows were
     * updated.
     */
    public boolean updateLemonAccount(String type, String nick, String account, String pwd, String userId) {
        boolean ret = true;
        LogUtil.log("TalsaRenDBHelper", "进入db进行update");
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("nick", nick);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("user_id",userId);
        //按user_id更新
        if(db.update(TABLE_NAME_LEMON_ACCOUNT, values, "user_id=?", new String[]{userId})==1){
            LogUtil.log("TalsaRenDBHelper", "修改" + nick + "成功");
        }else{
            LogUtil.log("TalsaRenDBHelper", "修改" + nick + "失败");
            ret = false;
        }
        return ret;
    }
    /**
     * Matches rows whose type is "guest" and leaves userId out of the filter, so it rewrites the
     * guest row into the given account, type included. Success again means exactly one row was
     * updated.
     */
    public boolean updateGuestLemonAccount(String type, String nick, String account, String pwd,String userId) {
        boolean ret = true;
        LogUtil.log("TalsaRenDBHelper", "进入db进行update");
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("nick", nick);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("user_id",userId);
        //更新类型为guest的账号
        if(db.update(TABLE_NAME_LEMON_ACCOUNT, values, "type=?", new String[]{"guest"})==1){
            LogUtil.log("TalsaRenDBHelper", "修改" + nick + "成功");
        }else{
            LogUtil.log("TalsaRenDBHelper", "修改" + nick + "失败");
            ret = false;
        }
        return ret;
    }
    /**
     * Appends a row to the second account table with bound arguments; no duplicate check is made.
     */
    public void insertLemonAccountTwice(String  type, String nick, String account, String pwd, String userId){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into "+ TABLE_NAME_LEMON_ACCOUNTTWICE +"(type,nick,account,pwd,user_id) values(?,?,?,?,?)";
        String[] args = {type,nick,account,pwd,userId};
        db.execSQL(sql,args);
    }
    /**
     * Reads every row of the second account table; the caller owns the returned cursor.
     */
    public Cursor queryLemonAccountTwice() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null, null, null, null, null);
        return cursor;
    }
    /**
     * With a null where clause every row in the second account table receives the same values, so
     * the result is true only when the table held exactly one row.
     */
    public boolean updateLemonAccountTwice(String type, String nick, String account, String pwd, String userId) {
        boolean ret = true;
        LogUtil.log("TalsaRenDBHelper", "进入editText修改" + nick );
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("nick", nick);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("user_id",userId);
        //更新表中所有记录
        if(db.update(TABLE_NAME_LEMON_ACCOUNTTWICE, values, null, null)==1){
            LogUtil.log("TalsaRenDBHelper", "修改editText" + nick + "成功");
        }else{
            LogUtil.log("TalsaRenDBHelper", "修改editText" + nick + "失败");
            ret = false;
        }
        return ret;
    }
    /**
     * Runs the same query as queryLemonAccountTwice.
     */
    public Cursor queryAllLemonAccountTwice() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null, null, null, null, null);
        return cursor;
    }
    /**
     * Empties the second account table without dropping it.
     */
    public void clearLemonAccountTwice() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null);
    }
    /**
     * @param segment  分包名
     * @param channel  渠道
     * @return
     */
    public Cursor queryUnionConfigByChannel(String segment, String channel) {
        SQLiteDatabase db = getReadableDatabase();
        // Only channel filters the rows and the segment argument takes no part in the query; just
        // the three number columns are selected.
        Cursor cursor = db.query(TABLE_NAME_UNIONCONFIG, new String[]{"number1","number2","number3"}, "channel=?", new String[]{channel}, null, null,null);
        return cursor;
    }
    /**
     * Static, so it reaches the database through TalsaRen.accountDbHelper rather than through an
     * instance of this class. Each matching row overwrites the same three keys, so with two rows
     * for one channel the map holds the numbers of the last row the cursor returns. No match gives
     * an empty map. A caught exception returns whatever was put before it, and the finally block
     * closes the cursor in every case.
     */
    public static HashMap loadUnionConfig(String pkgName, String sourceType) {
        HashMap conf = new HashMap();
        Cursor cursor = null;
        try {
            cursor = TalsaRen.accountDbHelper.queryUnionConfigByChannel(pkgName, sourceType);
            if(cursor!=null  &&  0 < cursor.getCount()){
                while (cursor.moveToNext()){
                    String[] names = cursor.getColumnNames();
                    // names holds exactly the three selected columns, so indexes 0 to 2 are in
                    // range.
                    LogUtil.log("TalsaRenDBHelper", names[0] );
                    LogUtil.log("TalsaRenDBHelper", names[1] );
                    LogUtil.log("TalsaRenDBHelper", names[2] );
                    LogUtil.log("TalsaRenDBHelper",cursor.getCount());
                    int colNumber1 = cursor.getColumnIndex("number1");
                    int colNumber2 = cursor.getColumnIndex("number2");
                    int colNumber3 = cursor.getColumnIndex("number3");
                    String number1 = cursor.getString(colNumber1);
                    String number2 = cursor.getString(colNumber2);
                    String number3 = cursor.getString(colNumber3);
                    LogUtil.log("TalsaRenDBHelper", "db:"+ number1);
                    LogUtil.log("TalsaRenDBHelper", "db:"+ number2);
                    LogUtil.log("TalsaRenDBHelper", "db:"+ number3);
                    conf.put("number1", number1);
                    conf.put("number2", number2);
                    conf.put("number3", number3);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conf;
    }

    /**
     * Filters on channel alone, like queryUnionConfigByChannel; true means no configuration row
     * exists for that channel.
     */
    public boolean isUnionConfigMissing(String segment, String channel){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_UNIONCONFIG, new String[]{"number1","number2","number3"}, "channel=?", new String[]{channel}, null, null,null);
        int count = cursor.getCount();
        LogUtil.log("TalsaRenDBHelper", "cursor数据："+ count);
        if(count==0){
            LogUtil.log("TalsaRenDBHelper", "查询不到对应的数据");
            return true;
        }else{
            LogUtil.log("TalsaRenDBHelper", "查询到对应的数据");
            return false;
        }
    }

    /**
     * Rewrites only the three number columns of rows with this channel and leaves segment
     * unchanged; pkgName plays no part. True means exactly one row matched.
     */
    public boolean updateUnionConfig(String pkgName, String sourceType, String number1,String number2,String number3){
        boolean ret = true;
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("number1", number1);
        values.put("number2", number2);
        values.put("number3", number3);
        //按渠道更新
        if(db.update(TABLE_NAME_UNIONCONFIG, values, "channel=?", new String[]{sourceType})==1){
            LogUtil.log("TalsaRenDBHelper", "修改" + sourceType + "成功");
        }else{
            LogUtil.log("TalsaRenDBHelper", "修改" + sourceType + "失败");
            ret = false;
        }
        return ret;
    }

    /**
     * pkgName is stored as segment and sourceType as channel; the three number columns have no NOT
     * NULL constraint.
     */
    public void insertUnionConfig(String pkgName, String sourceType, String number1,String number2,String number3) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into "+ TABLE_NAME_UNIONCONFIG +"(segment,channel,number1,number2,number3) values(?,?,?,?,?)";
        String[] args = {pkgName, sourceType, number1,number2,number3};
        db.execSQL(sql, args);
        LogUtil.log("TalsaRenDBHelper", "unionconfig_insert");
    }

}
