/*
 * Reads and writes rows of the yybackuplog table, each mapped to an OpLog with id, name, time,
 * status, count and operate. Every method gets a database from the shared LogDatabaseHelper and
 * runs one statement, and most then call close(), which closes the helper itself. Listing takes
 * two calls: select() returns an open cursor ordered newest time first, and getScrollData() turns
 * that cursor into OpLog objects and closes both cursor and helper. SQL errors are printed and
 * swallowed, so callers get neither an exception nor a success flag.
 */
package com.cyvira.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyvira.db.LogDatabaseHelper;
import com.cyvira.db.object.OpLog;

import java.util.ArrayList;
import java.util.List;

public class LogDbService {

    private Context context;
    /**
     * Static, so all instances share it; each constructor call replaces it with a new helper for
     * the given context.
     */
    private static LogDatabaseHelper logDatabaseHelper;
    /**
     * Static cursor handed out by select(); a later select() from any instance closes the one
     * handed out before.
     */
    private static Cursor cursor;
    //构造函数
    public LogDbService(Context context){
        this.context=context;
        logDatabaseHelper=new LogDatabaseHelper(this.context);
    }

    SQLiteDatabase db;

    /**
     * 插入方法
     * @param opLog
     */
    public void save(OpLog opLog){
        db=logDatabaseHelper.getWritableDatabase();

        try{
            // _id is not supplied; the five values bind in order to the five placeholders.
            db.execSQL("insert into yybackuplog(name, time,status,count,operate) values(?,?,?,?,?)",
                    new Object[]{opLog.getName(),opLog.getTime(), opLog.getStatus(),opLog.getCount(), opLog.getOperate()});

        }catch (SQLException sqle){
            sqle.printStackTrace();
        }finally {
            this.close();

        }
    }

    /**
     * 更新方法
     * @param opLog
     */
    public void update(OpLog opLog){
        db=logDatabaseHelper. getWritableDatabase();
        try{
            // The id is bound last because it fills the where placeholder after the five set
            // values.
            db.execSQL("update yybackuplog set name=?,time=?, status=?,count=?,operate=? where _id=?",
                    new Object[]{opLog.getName(),opLog.getTime(), opLog.getStatus(),opLog.getCount(),opLog.getOperate(),opLog.getId()});

        }catch (SQLException sqle){
            sqle.printStackTrace();
        }finally {
            this.close();
        }
    }

    public Cursor select(){
        try{
            db=logDatabaseHelper.getReadableDatabase();
            if (cursor!=null&&!cursor.isClosed()){
                cursor.close();
                cursor=null;
            }
            // The helper stays open here because the caller still reads the returned cursor;
            // getScrollData() reads it and closes everything.
            cursor=db.query("yybackuplog", new String[]{
                    "_id","name","time", "status","count","operate"}, null, null, null, null,"time desc" );

        }catch (Exception e) {
            e.printStackTrace();

        }
        // If the query threw, this returns whatever the field still holds, which may be null or a
        // closed cursor.
        return cursor;
    }
    /**
     * Returns the largest time among rows whose operate equals the given value and whose name is
     * picked by op: 1 to 5 select "mg", "cf", "cl", "cs" and "bk". For example, op 3 with operate
     * 2 binds the arguments "2" and "cl".
     */
    public String selectbackuptime(int op,int operate){
        db = logDatabaseHelper.getReadableDatabase();
        Cursor cur = null;
        String time = null;
        try{
            switch (op){
                case 1:
                    cur=db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","mg"});
                    break;
                case 2:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","cf"});
                    break;
                case 3:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","cl"});
                    break;
                case 4:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","cs"});
                    break;
                case 5:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","bk"});
                    break;
            }

        }catch (Exception e) {
            e.printStackTrace();

        }

        // max() yields one row even when nothing matches, so moveToNext() is true and the value
        // read is then null.
        if (cur.moveToNext()) {
            time = cur.getString(0);
            cur.close();
            this.close();
            return time;
        } else {
            cur.close();
            this.close();
            return null;
        }

    }
    /**
     * Same query and op-to-name mapping as selectbackuptime, so both return the latest matching
     * time for the given operate value.
     */
    public String selectrecovertime(int op,int operate){
        db = logDatabaseHelper.getReadableDatabase();
        Cursor cur = null;
        String time = null;
        try{
            switch (op){
                case 1:
                    cur=db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","mg"});
                    break;
                case 2:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","cf"});
                    break;
                case 3:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","cl"});
                    break;
                case 4:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","cs"});
                    break;
                case 5:
                    cur = db.rawQuery("select max(time) from yybackuplog where operate =? and name =? ", new String[]{operate+"","bk"});
                    break;
            }

        }catch (Exception e) {
            e.printStackTrace();

        }

        if (cur.moveToNext()) {
            time = cur.getString(0);
            cur.close();
            this.close();
            return time;
        } else {
            cur.close();
            this.close();
            return null;
        }

    }


    /**
     * 根据主键查找一条信息
     * @param id
     * @return
     */
    public OpLog find(Integer id){
        db=logDatabaseHelper. getReadableDatabase();
        Cursor cursor=null;
        try{
            // String.valueOf turns a null id into the text "null".
            cursor=db. rawQuery("select _id,name,time,status, count," +
                    "operate from yybackuplog where _id=?", new String[]{
                    String.valueOf(id)});


        }catch (Exception e) {
            e.printStackTrace();

        }

        // _id is read by column name and the rest by position, matching the select list: name 1,
        // time 2, status 3, count 4, operate 5. Returns null when no row has the id.
        if(cursor.moveToNext()){
            OpLog opLog =new OpLog();
            opLog.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            opLog.setName(cursor.getString(1));
            opLog.setTime(cursor.getString(2));
            opLog.setStatus(cursor.getString(3));
            opLog.setCount(cursor.getString(4));
            opLog.setOperate(cursor.getString(5));
            cursor.close();
            this.close();
            return opLog;
        }else {
            cursor.close();
            this.close();
        }
        return null;

    }
    /**
     * 根据主键删除一条记录
     * @param id
     */
    public void delete(int id){
        db=logDatabaseHelper. getWritableDatabase();
        try{
            db.execSQL("delete from yybackuplog where _id=?",new Object[]{id});

        }catch (SQLException sqle){
            sqle.printStackTrace();
        }finally {
            this.close();

        }
    }
    /**
     * 删除全部记录
     */
    public void deleteAll(){
        db=logDatabaseHelper.getWritableDatabase();
        try{
            db.execSQL("delete from yybackuplog");
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }finally {
            this.close();

        }

    }
    /**
     * Expects columns in the order select() uses; reads every remaining row, then closes the
     * cursor and the helper, so the cursor cannot be read again.
     */
    public List <OpLog> getScrollData( Cursor cursor){
        db=logDatabaseHelper. getReadableDatabase();

        List <OpLog> opLogs=new ArrayList <OpLog>();


        while (cursor.moveToNext()) {
            OpLog opLog=new OpLog();
            opLog.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            opLog.setName(cursor.getString(1));
            opLog.setTime(cursor.getString(2));
            opLog.setStatus(cursor.getString(3));
            opLog.setCount(cursor.getString(4));
            opLog.setOperate(cursor.getString(5));
            opLogs.add(opLog);
        }
        cursor.close();
        this.close();
        return opLogs;
    }

    public long getCount(){
        db=logDatabaseHelper. getReadableDatabase();

        Cursor cursor=null;
        long count =0;
        try{
            // count(*) always returns exactly one row, so moveToFirst() then getLong(0) reads the
            // total; unlike the other methods, this one leaves the helper open.
            cursor=db. rawQuery("select count(*) from yybackuplog", null);
            cursor.moveToFirst();
            count =cursor.getLong(0);

        }catch (Exception e) {
            e.printStackTrace();

        }
        cursor.close();
        return count;
    }

    /**
     * Closing the static helper affects every instance at once.
     */
    public void close(){
        logDatabaseHelper.close();
    }



}
