/*
 * Keeps a single settings row in the SYSTEM table and maps its columns to and from Model.System.
 * UpdateSystem first asks GetSystemCount for the row count and, on zero, calls InitSystem to
 * insert a default row. Each method opens its own database through a new DB_Helper and closes it
 * in finally, so no connection is shared between calls. Failures come back as return values: null
 * from GetSystem and -1 from the others.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class System {
	public Context context;

	public System(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Copies only the first row the cursor yields. On an empty table the newly constructed object
	 * is returned with no columns read, and any exception yields null.
	 */
	public Model.System GetSystem() {
		SQLiteDatabase db = null;
		Cursor c = null;
		Model.System system = new Model.System();
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			c = db.query("SYSTEM", null, null, null, null, null, null);
			if (c.moveToNext()) {
				system.login_status = DB_Helper.getIntegerCursor(c,
						"LOGIN_STATUS");
				system.token = DB_Helper.getStringCursor(c, "TOKEN");
				system.app_setup_time = DB_Helper.getStringCursor(c,
						"APP_SETUP_TIME");
				system.last_open_time = DB_Helper.getStringCursor(c,
						"LAST_OPEN_TIME");
				system.new_version = DB_Helper.getStringCursor(c, "NEW_VERSION");
				system.need_update = DB_Helper.getIntegerCursor(c, "NEED_UPDATE");
			}
		} catch (Exception ex) {
			return null;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return system;
	}

	public int UpdateSystem(Model.System system) {
		int sysCount = GetSystemCount();
		// SQLite UPDATE changes only existing rows, so without this default row the update below
		// would return 0 on an empty table; a count of -1 from a failed query skips the insert.
		if (sysCount == 0) {
			InitSystem();
		}
		SQLiteDatabase db = null;
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put("LOGIN_STATUS", system.login_status);
			cv.put("TOKEN", system.token);
			cv.put("APP_SETUP_TIME", system.app_setup_time);
			cv.put("LAST_OPEN_TIME", system.last_open_time);
			cv.put("NEW_VERSION", system.new_version);
			cv.put("NEED_UPDATE", system.need_update);

			// With no WHERE clause every SYSTEM row is overwritten; the result is the number of
			// rows changed, e.g. 1 once InitSystem has seeded an empty table.
			return db.update("SYSTEM", cv, null, null);
		} catch (Exception ex) {
			return -1;
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	private int GetSystemCount() {
		SQLiteDatabase db = null;
		Cursor c = null;
		Model.System system = new Model.System();
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			c = db.rawQuery("SELECT ifnull(COUNT(*),0) FROM SYSTEM", null);
			c.moveToFirst();
			return c.getInt(0);
		} catch (Exception ex) {
			return -1;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * Returns the new row ID from insert, or -1 when an exception is thrown.
	 */
	public long InitSystem() {
		SQLiteDatabase db = null;
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put("LOGIN_STATUS", 0);
			cv.put("TOKEN", "");
			cv.put("APP_SETUP_TIME", "");
			cv.put("LAST_OPEN_TIME", "");
			cv.put("NEW_VERSION", "1.2.1");
			cv.put("NEED_UPDATE", 0);

			return db.insert("SYSTEM", null, cv);
		} catch (Exception ex) {
			return -1;
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}
}
