/*
 * Persists notices in the SYSTEM_NOTICE table and turns its rows back into Model.SystemNotice
 * objects, either all at once, one by NOTICE_ID, or as the highest stored ID. Each method builds a
 * new DB_Helper, opens the database, and closes cursor and database in finally, so the calls can
 * be made in any order. Errors become return values: -1 from insert, null from the row readers,
 * and 0 from the max-ID query.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SystemNotice {
	/**
	 * Handed to each DB_Helper that the methods create.
	 */
	public Context context;

	public SystemNotice(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the row ID from insert, or -1 on exception.
	 */
	public long InsertSystemNotice(Model.SystemNotice notice) {
		DB_Helper dal = new DB_Helper(this.context);
		SQLiteDatabase db = null;
		try {
			db = dal.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("NOTICE_ID", notice.noticeId);
			cv.put("TITLE", notice.title);
			cv.put("URL", notice.url);
			cv.put("ICON", notice.icon);
			cv.put("ICON2", notice.icon2);
			cv.put("DESCRIPTION", notice.description);
			cv.put("TYPE", notice.type);
			cv.put("PUBLISH_TIME", notice.publish_time);
			return db.insert("SYSTEM_NOTICE", null, cv);
		} catch (Exception ex) {
			return -1;
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * Walks every row in whatever order the query returns, since no sort is given. An empty table
	 * yields an empty list, while an exception discards any partial results and yields null.
	 */
	public List<Model.SystemNotice> GetSystemNotice() {
		SQLiteDatabase db = null;
		Cursor c = null;
		List<Model.SystemNotice> lst = new ArrayList<Model.SystemNotice>();
		try {

			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			c = db.query("SYSTEM_NOTICE", null, null, null, null, null, null);
			while (c.moveToNext()) {
				Model.SystemNotice notice = new Model.SystemNotice();
				notice.noticeId = DB_Helper.getIntegerCursor(c, "NOTICE_ID");
				notice.title = DB_Helper.getStringCursor(c, "TITLE");
				notice.url = DB_Helper.getStringCursor(c, "URL");
				notice.icon = DB_Helper.getStringCursor(c, "ICON");
				notice.icon2 = DB_Helper.getStringCursor(c, "ICON2");
				notice.description = DB_Helper.getStringCursor(c, "DESCRIPTION");
				notice.type = DB_Helper.getIntegerCursor(c, "TYPE");
				notice.publish_time = DB_Helper.getStringCursor(c,
						"PUBLISH_TIME");
				lst.add(notice);
			}
		} catch (Exception ex) {
			return null;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return lst;
	}

	public int GetSystemNoticeMaxId() {
		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			// ifnull maps the NULL that MAX gives for an empty table to 0; e.g. stored IDs 3 and 7
			// return 7, and no rows return 0.
			c = db.rawQuery("SELECT ifnull(MAX(NOTICE_ID),0) FROM SYSTEM_NOTICE", null);

			c.moveToFirst();
			return c.getInt(0);
		} catch (Exception ex) {
			// An exception also returns 0, so callers cannot tell a failure from an empty table.
			return 0;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}
	
	public Model.SystemNotice GetNotice(int noticeId) {
		SQLiteDatabase db = null;
		Cursor c = null;
		Model.SystemNotice notice = new Model.SystemNotice();
		try {

			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			// The integer ID is written directly into the selection, and only the first matching
			// row is read.
			c = db.query("SYSTEM_NOTICE", null, "NOTICE_ID = "+noticeId, null, null, null, null);
			// No matching row returns null rather than an empty notice.
			if (!c.moveToNext()) {
				return null;
			}
			notice.noticeId = DB_Helper.getIntegerCursor(c, "NOTICE_ID");
			notice.title = DB_Helper.getStringCursor(c, "TITLE");
			notice.url = DB_Helper.getStringCursor(c, "URL");
			notice.icon = DB_Helper.getStringCursor(c, "ICON");
			notice.icon2 = DB_Helper.getStringCursor(c, "ICON2");
			notice.description = DB_Helper.getStringCursor(c, "DESCRIPTION");
			notice.type = DB_Helper.getIntegerCursor(c, "TYPE");
			notice.publish_time = DB_Helper.getStringCursor(c,"PUBLISH_TIME");
		} catch (Exception ex) {
			return null;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return notice;
	}
}
