/*
 * Reads and writes rows of the LANDLORD table, mapping them to and from Model.LandLord. Each
 * method builds its own DB_Helper, opens the database, runs one statement or query, and closes the
 * cursor and database in finally. No connection is held between calls, and the calls need no
 * particular order. Failures are never thrown: they come back as -1, null or a silent return, and
 * AddLandLordUnreadMsg also logs them. The full update and the single read match rows by
 * CUSTOMER_ID; reward and unread-message changes match by LANDLORD_ID.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LandLord {
	/**
	 * Used only to build a DB_Helper inside each method.
	 */
	public Context context;
	
	public  LandLord(Context context) {
		
		this.context = context;
	}	
	
	/**
	 * Writes all thirteen columns and returns the new rowid, or -1 from insert or from the catch.
	 * The table has no key, so inserting the same customer again adds a second row rather than
	 * failing.
	 */
	public long InsertLandLord(Model.LandLord obj)
	{
		DB_Helper dal = new DB_Helper(context);
		SQLiteDatabase db = null;
		try
		{
			db = dal.getWritableDatabase();	
			ContentValues cv = new ContentValues();
			cv.put("CUSTOMER_ID",obj.customer_id);		
			cv.put("LANDLORD_ID",obj.landlord_id);
			cv.put("HOUSE_NAME",obj.house_name);
			cv.put("ROOM_NAME",obj.room_name);
			cv.put("NOTICE_READ_COUNT",obj.notice_read_count);
			cv.put("NOTICE_UNREAD_COUNT",obj.notice_unread_count);
			cv.put("BILL_READ_COUNT",obj.bill_read_count);
			cv.put("BILL_UNREAD_COUNT",obj.bill_unread_count);
			cv.put("REWARD_COUNT",obj.reward_count);			
			cv.put("LANDLORD_CONFRIM",obj.landlord_confrim);
			cv.put("TENANT_CONFRIM", obj.tenant_confrim);	
			cv.put("MESSAGE_UNREAD_COUNT",obj.message_unread_count);
			cv.put("ICON_URL", obj.icon_url);		
			
			return db.insert("LANDLORD", null, cv);
			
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
	 * Overwrites every column except CUSTOMER_ID, on all rows whose CUSTOMER_ID equals
	 * obj.customer_id. Returns the number of rows changed: 0 when no row matches, -1 on an
	 * exception.
	 */
	public int UpdateLandLord(Model.LandLord obj)
	{
		SQLiteDatabase db = null;
		try
		{
			DB_Helper dal = new DB_Helper(context);
			db = dal.getWritableDatabase();
			String whereClause = "CUSTOMER_ID = ?";
			String whereValue[] = { obj.customer_id };
			ContentValues cv = new ContentValues();
			cv.put("LANDLORD_ID",obj.landlord_id);
			cv.put("HOUSE_NAME",obj.house_name);
			cv.put("ROOM_NAME",obj.room_name);
			cv.put("NOTICE_READ_COUNT",obj.notice_read_count);
			cv.put("NOTICE_UNREAD_COUNT",obj.notice_unread_count);
			cv.put("BILL_READ_COUNT",obj.bill_read_count);
			cv.put("BILL_UNREAD_COUNT",obj.bill_unread_count);
			cv.put("REWARD_COUNT",obj.reward_count);			
			cv.put("LANDLORD_CONFRIM",obj.landlord_confrim);
			cv.put("TENANT_CONFRIM", obj.tenant_confrim);			
			cv.put("MESSAGE_UNREAD_COUNT",obj.message_unread_count);
			cv.put("ICON_URL", obj.icon_url);		
			return db.update("LANDLORD", cv, whereClause, whereValue);	
			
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
	 * Sets only REWARD_COUNT, on every row with this LANDLORD_ID. The row count and any error are
	 * dropped, so the caller cannot tell whether anything changed.
	 */
	public void UpdateLandLord(String landlordid,int rewardCount)
	{
		SQLiteDatabase db = null;
		try
		{
			DB_Helper dal = new DB_Helper(context);
			db = dal.getWritableDatabase();
			String whereClause = "LANDLORD_ID = ?";
			String whereValue[] = { landlordid };
			ContentValues cv = new ContentValues();
			cv.put("REWARD_COUNT",rewardCount);		
			db.update("LANDLORD", cv, whereClause, whereValue);	
			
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
	
	/**
	 * The null where clause empties the whole table.
	 */
	public void DeleteLandLord()
	{
		SQLiteDatabase db = null;
		try
		{
			DB_Helper dal = new DB_Helper(context);
			db = dal.getWritableDatabase();
			db.delete("LANDLORD", null, null);
			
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
	
	/**
	 * Returns an empty list when the table has no rows and null when the query throws, so callers
	 * need to check for both.
	 */
	public List<Model.LandLord>  GetLandLord()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Model.LandLord> lst = new ArrayList<Model.LandLord>();
		try
		{	
			DB_Helper dal = new DB_Helper(context);
			db = dal.getReadableDatabase();
			String selection =  null;
			String[] selectionArgs = null;
			cursor = db.query("LANDLORD",
					null,
					selection,
					selectionArgs, null, null, null);
			// moveToNext starts before the first row, so the loop visits each row once. Columns
			// are read by name, so their order in the table does not matter.
			while (cursor.moveToNext()) {			
				Model.LandLord obj = new Model.LandLord();
				obj.customer_id = DB_Helper.getStringCursor(cursor,"CUSTOMER_ID");
				obj.landlord_id = DB_Helper.getStringCursor(cursor,"LANDLORD_ID");
				obj.house_name = DB_Helper.getStringCursor(cursor,"HOUSE_NAME");
				obj.room_name = DB_Helper.getStringCursor(cursor,"ROOM_NAME");
				obj.notice_read_count = DB_Helper.getIntegerCursor(cursor,"NOTICE_READ_COUNT");			
				obj.notice_unread_count = DB_Helper.getIntegerCursor(cursor,"NOTICE_UNREAD_COUNT");
				obj.bill_read_count = DB_Helper.getIntegerCursor(cursor,"BILL_READ_COUNT");
				obj.bill_unread_count = DB_Helper.getIntegerCursor(cursor,"BILL_UNREAD_COUNT");
				obj.reward_count = DB_Helper.getIntegerCursor(cursor,"REWARD_COUNT");			
				obj.landlord_confrim = DB_Helper.getIntegerCursor(cursor,"LANDLORD_CONFRIM");
				obj.tenant_confrim = DB_Helper.getIntegerCursor(cursor,"TENANT_CONFRIM");	
				obj.message_unread_count = DB_Helper.getIntegerCursor(cursor,"MESSAGE_UNREAD_COUNT");
				obj.icon_url = DB_Helper.getStringCursor(cursor,"ICON_URL");
				lst.add(obj);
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
	 * Maps only the first row for this customer, even when duplicates exist. Returns null when no
	 * row matches or the query throws.
	 */
	public Model.LandLord  GetLandLord(String customer_id)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Model.LandLord obj = new Model.LandLord();		
		try
		{	
			DB_Helper dal = new DB_Helper(context);
			db = dal.getReadableDatabase();
			String selection =  "CUSTOMER_ID = ?";
			String[] selectionArgs = {customer_id};
			cursor = db.query("LANDLORD",
					null,
					selection,
					selectionArgs, null, null, null);
			if (cursor.moveToNext()) {							
				obj.customer_id = DB_Helper.getStringCursor(cursor,"CUSTOMER_ID");
				obj.landlord_id = DB_Helper.getStringCursor(cursor,"LANDLORD_ID");
				obj.house_name = DB_Helper.getStringCursor(cursor,"HOUSE_NAME");
				obj.room_name = DB_Helper.getStringCursor(cursor,"ROOM_NAME");
				obj.notice_read_count = DB_Helper.getIntegerCursor(cursor,"NOTICE_READ_COUNT");			
				obj.notice_unread_count = DB_Helper.getIntegerCursor(cursor,"NOTICE_UNREAD_COUNT");
				obj.bill_read_count = DB_Helper.getIntegerCursor(cursor,"BILL_READ_COUNT");
				obj.bill_unread_count = DB_Helper.getIntegerCursor(cursor,"BILL_UNREAD_COUNT");
				obj.reward_count = DB_Helper.getIntegerCursor(cursor,"REWARD_COUNT");			
				obj.landlord_confrim = DB_Helper.getIntegerCursor(cursor,"LANDLORD_CONFRIM");
				obj.tenant_confrim = DB_Helper.getIntegerCursor(cursor,"TENANT_CONFRIM");	
				obj.message_unread_count = DB_Helper.getIntegerCursor(cursor,"MESSAGE_UNREAD_COUNT");
				obj.icon_url = DB_Helper.getStringCursor(cursor,"ICON_URL");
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
	 * The increment happens inside SQL, so the count is read and written in one statement and no
	 * count held in a model object is involved. A landlord id with no row changes nothing, and
	 * errors are logged, not returned.
	 */
	public void AddLandLordUnreadMsg(String landlord_id)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try
		{	
			DB_Helper dal = new DB_Helper(context);
			db = dal.getReadableDatabase();
	
			db.execSQL(
					"update LANDLORD set MESSAGE_UNREAD_COUNT = MESSAGE_UNREAD_COUNT + 1  where  LANDLORD_ID = ? ",
					new String[] { landlord_id });		
			
			
		}catch (Exception  ex) {
			Log.e("TENANT", " AddLandLordUnreadMsg err: "  + ex.getMessage());			
		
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
	 * Sets MESSAGE_UNREAD_COUNT to 0 on matching rows. LANDLORD_ID is written back with the same
	 * value it was matched on, so it does not change. Returns the number of rows changed, or -1 on
	 * an exception.
	 */
	public int ClearLandLordUnreadMessage(String landlord_id)
	{
		
		SQLiteDatabase db = null;		
		try
		{
			DB_Helper dal = new DB_Helper(context);
			db = dal.getWritableDatabase();
			String whereClause = "LANDLORD_ID = ?";
			String whereValue[] = { landlord_id };
			ContentValues cv = new ContentValues();
			cv.put("LANDLORD_ID",landlord_id);
			cv.put("MESSAGE_UNREAD_COUNT",0);
			
			return db.update("LANDLORD", cv, whereClause, whereValue);				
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
}
