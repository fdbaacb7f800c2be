/*
 * Keeps the user profile as a row in the USER table and maps its columns to and from Model.User.
 * GetUser reads the first row, InsertUser adds one, and UpdateUser rewrites the table after making
 * sure a row exists: it asks GetUserCount for the row count and, on zero, inserts a blank
 * Model.User as a placeholder. Every method opens its own database via a new DB_Helper and closes
 * it in finally. Failures come back as null from GetUser and -1 from the others.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class User {

	public Context context;

	public User(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only the first row the cursor yields is copied; an empty table returns the new object with
	 * no columns read.
	 */
	public Model.User GetUser() {
		SQLiteDatabase db = null;
		Cursor c = null;
		Model.User user = new Model.User();

		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			c = db.query("USER", null, null, null, null, null, null);
			if (c.moveToNext()) {
				user.user_id = DB_Helper.getStringCursor(c, "USER_ID");
				user.user_code = DB_Helper.getStringCursor(c, "USER_CODE");
				user.password = DB_Helper.getStringCursor(c, "PASSWORD");
				user.phone_number = DB_Helper.getStringCursor(c, "PHONE_NUMBER");
				user.email = DB_Helper.getStringCursor(c, "EMAIL");
				user.qq = DB_Helper.getStringCursor(c, "QQ");
				user.nick_name = DB_Helper.getStringCursor(c, "NICK_NAME");
				user.status = DB_Helper.getIntegerCursor(c, "STATUS");
				user.register_path = DB_Helper.getIntegerCursor(c,
						"REGISTER_PATH");
				user.icon = DB_Helper.getStringCursor(c, "ICON");
				user.signature = DB_Helper.getStringCursor(c, "SIGNATURE");
				user.address = DB_Helper.getStringCursor(c, "ADDRESS");
				user.icon_updatetime = DB_Helper.getStringCursor(c, "ICON_UPDATETIME");
			}
		} catch (Exception ex) {
			// Logs the exception message under the "TENANT" tag before returning null.
			Log.e("TENANT", "ex:" + ex.getMessage());
			return null;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return user;
	}

	/**
	 * Returns the new row ID, or -1 on exception; UpdateUser also calls it to seed an empty table.
	 */
	public long InsertUser(Model.User user) {
		SQLiteDatabase db = null;
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put("USER_ID", user.user_id);
			cv.put("USER_CODE", user.user_code);
			cv.put("PASSWORD", user.password);
			cv.put("PHONE_NUMBER", user.phone_number);
			cv.put("EMAIL", user.email);
			cv.put("QQ", user.qq);
			cv.put("NICK_NAME", user.nick_name);
			cv.put("STATUS", user.status);
			cv.put("REGISTER_PATH", user.register_path);
			cv.put("ICON", user.icon);
			cv.put("SIGNATURE", user.signature);
			cv.put("ADDRESS", user.address);
			cv.put("ICON_UPDATETIME", user.icon_updatetime);

			return db.insert("USER", null, cv);
		} catch (Exception ex) {
			return -1;
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * COUNT(*) gives 0 for an empty table, so -1 only means the query threw.
	 */
	private int GetUserCount() {
		SQLiteDatabase db = null;
		Cursor c = null;
		Model.System system = new Model.System();
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getReadableDatabase();
			c = db.rawQuery("SELECT ifnull(COUNT(*),0) FROM USER", null);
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

	public int UpdateUser(Model.User user) {
		int userCount = GetUserCount();
		// SQLite UPDATE changes nothing when no row exists and would return 0; a count of -1 from
		// a failed query skips this step.
		if (userCount == 0) {
			Model.User tmpUser = new Model.User();
			InsertUser(tmpUser);
		}
		SQLiteDatabase db = null;
		try {
			DB_Helper dal = new DB_Helper(this.context);
			db = dal.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put("USER_ID", user.user_id);
			cv.put("USER_CODE", user.user_code);
			cv.put("PASSWORD", user.password);
			cv.put("PHONE_NUMBER", user.phone_number);
			cv.put("EMAIL", user.email);
			cv.put("QQ", user.qq);
			cv.put("NICK_NAME", user.nick_name);
			cv.put("STATUS", user.status);
			cv.put("REGISTER_PATH", user.register_path);
			cv.put("ICON", user.icon);
			cv.put("SIGNATURE", user.signature);
			cv.put("ADDRESS", user.address);
			cv.put("ICON_UPDATETIME", user.icon_updatetime);
			
			// With no WHERE clause every USER row gets these values; returns the number of rows
			// changed, or -1 on exception.
			return db.update("USER", cv, null, null);
		} catch (Exception ex) {
			return -1;
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}
}
