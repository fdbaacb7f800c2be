/*
 * Reads and writes NOTICE rows as Model.Notice objects. CREATE_TIME is stored as text in
 * yyyy-MM-dd HH:mm:ss form through DB_Helper.getStringDate and parsed back with
 * DateHelp.PraseDate. As in LandLord, each call opens its own database through DB_Helper and
 * closes it in finally, turning failures into -1, 0, null or a silent return.
 */
package DB;

import Tools.DateHelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Notice {
	public Context context;
	
	public  Notice(Context context) {
		
		this.context = context;
	}
	
	/**
	 * The caller supplies NOTICE_ID. Because it is the primary key, a duplicate id makes insert
	 * return -1 instead of adding a row. A null createTime makes the date formatting throw, which
	 * also returns -1.
	 */
	public long InsertNotice(Model.Notice o)
	{
		DB_Helper dal = new DB_Helper(context);
		SQLiteDatabase db = null;
		try
		{
			db = dal.getWritableDatabase();	
			ContentValues cv = new ContentValues();
			cv.put("NOTICE_ID",o.noticeId);		
			cv.put("CUSTOMER_ID",o.customerId);
			cv.put("TITLE",o.title);
			cv.put("CONTENT",o.content);
			cv.put("STATUS",o.status);
			cv.put("CREATE_TIME",DB_Helper.getStringDate(o.createTime, "yyyy-MM-dd HH:mm:ss"));
			
			return db.insert("NOTICE", null, cv);
			
		}catch (Exception e) {
			return -1;
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		}				
		
	}
	
	/**
	 * Returns newest first: the zero-padded text format sorts the same way as time, so ordering
	 * the TEXT column descending works. Gives an empty list when nothing matches and null on an
	 * exception.
	 */
	public  List<Model.Notice> GetNoticeByCustomerId(String customerId)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Model.Notice> lst = new ArrayList<Model.Notice>();
		try
		{	
			DB_Helper dal = new DB_Helper(context);
			db = dal.getReadableDatabase();
			String selection =  "CUSTOMER_ID = ?";
			String[] selectionArgs = {customerId};

			cursor = db.query("NOTICE",
					null,
					selection,
					selectionArgs, null, null, "CREATE_TIME DESC");
			while (cursor.moveToNext()) {			
				Model.Notice o = new Model.Notice();
				o.noticeId = DB_Helper.getIntegerCursor(cursor,"NOTICE_ID");
				o.customerId = DB_Helper.getStringCursor(cursor,"CUSTOMER_ID");
				o.title = DB_Helper.getStringCursor(cursor,"TITLE");
				o.content = DB_Helper.getStringCursor(cursor,"CONTENT");
				o.status = DB_Helper.getIntegerCursor(cursor,"STATUS");
				o.createTime = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor,"CREATE_TIME"),"yyyy-MM-dd HH:mm:ss");				
				
				lst.add(o);
			}										
			
		}catch (Exception e) {
			lst = null;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}		
			
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		}	

		return lst;
	}
	
	/**
	 * ifnull turns MAX over an empty table into 0, so a new table and a failed query both give 0.
	 * With ids 3 and 7 stored, the result is 7.
	 */
	public int  GetNoticeMaxId()
	{
		int noticeId = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{	
			DB_Helper dal = new DB_Helper(context);
			db = dal.getReadableDatabase();

			cursor = db.rawQuery("SELECT ifnull(MAX(NOTICE_ID),0) FROM NOTICE", null);
			cursor.moveToFirst();
			noticeId = cursor.getInt(0);
			return noticeId;
			
		}catch (Exception e) {
			return noticeId;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}		
			
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		}	
	}
	
	/**
	 * Returns null when no notice has this id or the query throws.
	 */
	public Model.Notice  GetNotice(int noticeId)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Model.Notice obj  = new Model.Notice();
		try
		{	
			DB_Helper dal = new DB_Helper(context);
			db = dal.getReadableDatabase();
			// No selection args are used because the int id is written straight into the clause,
			// for example NOTICE_ID = 12.
			String selection =  "NOTICE_ID = " + noticeId;

			cursor = db.query("NOTICE",
					null,
					selection,
					null, null, null, null);
			if (cursor.moveToNext()) {							
				obj.noticeId = DB_Helper.getIntegerCursor(cursor,"NOTICE_ID");
				obj.customerId = DB_Helper.getStringCursor(cursor,"CUSTOMER_ID");
				obj.title = DB_Helper.getStringCursor(cursor,"TITLE");
				obj.content = DB_Helper.getStringCursor(cursor,"CONTENT");
				obj.status = DB_Helper.getIntegerCursor(cursor,"STATUS");
				obj.createTime = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor,"CREATE_TIME"),"yyyy-MM-dd HH:mm:ss");		
			}else
			{
				obj = null;
			}										
			
		}catch (Exception e) {
			obj = null;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}		
			
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		}	
		return obj;
	}	
	
	
	/**
	 * CREATE_TIME is not in the values, so the stored time is kept. The row is found by
	 * o.noticeId, so writing NOTICE_ID back leaves it unchanged. Returns the number of rows
	 * changed, 0 if none match, or -1 on an exception.
	 */
	public int UpdateNotice(Model.Notice o)
	{
		SQLiteDatabase db = null;
		try
		{
			DB_Helper dal = new DB_Helper(context);
			db = dal.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("NOTICE_ID",o.noticeId);		
			cv.put("CUSTOMER_ID",o.customerId);
			cv.put("TITLE",o.title);
			cv.put("CONTENT",o.content);
			cv.put("STATUS",o.status);
			return db.update("NOTICE", cv, "NOTICE_ID = " + o.noticeId , null);		
			
		}catch (Exception e) {
			return -1;
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		}				
		
	}	
	
	/**
	 * Removes every notice for every customer.
	 */
	public void DeleteNotice()
	{
		SQLiteDatabase db = null;
		try
		{
			DB_Helper dal = new DB_Helper(context);
			db = dal.getWritableDatabase();
			db.delete("NOTICE", null, null);
			
		}catch (Exception e) {
			return;
		} finally {
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}

			}
		}				
		
	}		
	
	
}
