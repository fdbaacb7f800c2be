/*
 * Defines the app's local SQLite schema, plus small helpers that the table classes in this package
 * use. SQLiteOpenHelper calls onCreate once, when the database file named in DB_Parameters does
 * not yet exist, and it builds eight tables with plain CREATE TABLE statements. onUpgrade only
 * logs, so raising DATABASE_VERSION leaves an existing file's tables as they were. The static
 * methods format dates as text and read a cursor column by name; LandLord and Notice call them
 * when mapping rows to Model objects.
 */
package DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DB_Helper extends android.database.sqlite.SQLiteOpenHelper {

    /**
     * Nothing is opened here. The file is created or opened on the first getWritableDatabase or
     * getReadableDatabase call, and that is when onCreate or onUpgrade can run.
     */
    public DB_Helper(Context context) {
        super(context, DB_Parameters.DATABASE_NAME, null,
                DB_Parameters.DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	Log.e("TENANT", "db onCreate");
        
        // SYSTEM has no key, so nothing in the schema limits it to one row.
        String CREATE_SYSTEM_TABLE = "CREATE TABLE " + "SYSTEM" + " ("
        		+ "LOGIN_STATUS" + " INTEGER,"
                + "TOKEN" + " TEXT,"
                + "IM_TOKEN" + " TEXT,"  
                + "APP_SETUP_TIME" + " TEXT,"  
        		+ "LAST_OPEN_TIME" + " TEXT,"        		
        		+ "NEW_VERSION" + " TEXT," 
        		+ "NEED_UPDATE" + " INTEGER" + ");";   
        db.execSQL(CREATE_SYSTEM_TABLE);
        
        String CREATE_USER_TABLE = "CREATE TABLE " + "USER" + " ("
                + "USER_ID" + " TEXT,"
                + "USER_CODE" + " TEXT,"
                + "PASSWORD" + " TEXT," 
                + "PHONE_NUMBER" + " TEXT,"  
                + "EMAIL" + " TEXT,"  
                + "QQ" + " TEXT," 
                + "NICK_NAME" + " TEXT,"
                + "STATUS" + " INTEGER,"
                + "REGISTER_PATH" + " INTEGER,"
                + "ICON" + " TEXT," 
                + "SIGNATURE" + " TEXT,"  
                + "ADDRESS" + " TEXT,"  
                + "ICON_UPDATETIME" + " TEXT" + ");";
        db.execSQL(CREATE_USER_TABLE);

        // LANDLORD has no key or unique constraint, so the same CUSTOMER_ID can be inserted more
        // than once and a lookup by it can match every copy.
        String CREATE_LANDLORD_TABLE = "CREATE TABLE " + "LANDLORD" + " ("
        		+ "CUSTOMER_ID" + " TEXT,"
                + "LANDLORD_ID" + " TEXT,"
                + "HOUSE_NAME" + " TEXT,"
                + "ROOM_NAME" + " TEXT,"                
                + "NOTICE_READ_COUNT" + " INTEGER," 
                + "NOTICE_UNREAD_COUNT" + " INTEGER," 
                + "BILL_READ_COUNT" + " INTEGER," 
                + "BILL_UNREAD_COUNT" + " INTEGER,"                
                + "REWARD_COUNT" + " INTEGER," 
                + "LANDLORD_CONFRIM" + " INTEGER,"
                + "TENANT_CONFRIM" + " INTEGER,"
                + "MESSAGE_UNREAD_COUNT" + " INTEGER," 
                + "ICON_URL" + " TEXT" + ");";
        db.execSQL(CREATE_LANDLORD_TABLE);
        
        // NOTICE_ID is INTEGER PRIMARY KEY, which makes it the rowid. An insert that carries an
        // existing id fails instead of adding a second row.
        String CREATE_NOTICE_TABLE = "CREATE TABLE " + "NOTICE" + " ("
        		+ "NOTICE_ID" + " INTEGER PRIMARY KEY,"
        		+ "CUSTOMER_ID" + " TEXT,"
                + "TITLE" + " TEXT,"
                + "CONTENT" + " TEXT,"                
                + "STATUS" + " INTEGER," 
                + "CREATE_TIME" + " TEXT" + ");";
        db.execSQL(CREATE_NOTICE_TABLE);

        String CREATE_BILL_TABLE = "CREATE TABLE " + "BILL" + " ("
        		+ "BILL_ID" + " INTEGER PRIMARY KEY,"
        		+ "CUSTOMER_ID" + " TEXT,"
                + "RENT" + " FLOAT,"
                + "TOTAL" + " FLOAT,"
                + "ACCOUNT" + " TEXT,"
                + "RENT_START" + " TEXT,"
                + "RENT_END" + " TEXT,"
            	+ "REMARK" + " TEXT,"    
                + "STATUS" + " INTEGER," 
                + "CREATE_TIME" + " TEXT," 
                + "DETAIL" + " TEXT" + ");";
        db.execSQL(CREATE_BILL_TABLE);

        // The date is kept twice: as text in COLUMN_CREATE_TIME, and split into year, month and
        // day integers.
        String CREATE_ACCOUNT_BOOK_TABLE =
        		"CREATE TABLE " + "ACCOUNTBOOK" + " ("
        			+ "COLUMN_BOOK_ID" + " INTEGER PRIMARY KEY,"
        			+ "COLUMN_CREATE_TIME" + " TEXT,"
        			+ "COLUMN_ACCOUNT" + " TEXT,"
        			+ "COLUMN_ABOOK_TYPE_ID" + " INTEGER,"
        			+ "COLUMN_REMAKE" + " TEXT,"
        			+ "COLUMN_YEAR" + " INTEGER,"
        			+ "COLUMN_MONTH" + " INTEGER,"
        			+ "COLUMN_DAY" + " INTEGER" + ");";
        db.execSQL(CREATE_ACCOUNT_BOOK_TABLE);

        // COLUMN_ABOOK_TYPE_ID has the same name as the ACCOUNTBOOK column, but no foreign key
        // links the two.
        String CREATE_ACCOUNT_TYPE_TABLE =
        		"CREATE TABLE " + "ACCOUNTTYPE" + " ("
                    + "COLUMN_ABOOK_TYPE_ID" + " INTEGER PRIMARY KEY,"
        			+ "COLUMN_TYPE_NAME" + " TEXT,"
        			+ "COLUMN_IMAGE_NAME" + " TEXT,"
        			+ "COLUMN_BOOKTYPE" + " INTEGER,"
        			+ "COLUMN_REMAKE" + " TEXT" + ");";
        db.execSQL(CREATE_ACCOUNT_TYPE_TABLE);
        
        String CREATE_CHAT_MESSAGE_TABLE = "CREATE TABLE " + "CHATMESSAGE" + " ("
                + "ID" + " INTEGER PRIMARY KEY,"
                + "IDENTITY" + " TEXT,"
                + "SENDER_ID" + " TEXT,"
                + "RECEIVER_ID" + " TEXT,"
                + "MESSAGE_TYPE" + " INTEGER,"
                + "CONTENT_TYPE" + " INTEGER,"
                + "SEND_STATUS" + " INTEGER,"
                + "TEXT_CONTENT" + " TEXT,"
                + "PICTURE" + " TEXT,"
                + "VOICE" + " TEXT,"
                + "VIDEO" + " TEXT,"
                + "SESSIONID" + " INTEGER,"
                + "SESSION_TYPE" + " INTEGER,"
                + "CREATE_TIME" + " TEXT" + ");";
        db.execSQL(CREATE_CHAT_MESSAGE_TABLE);
        
        Log.e("TENANT", "db onCreate end");
    }
	

	/**
	 * No statements run here, so a database created under an older version keeps its old tables
	 * and columns.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("TENANT", "db onUpgrade");
        
        Log.e("TENANT", "db onUpgrade end");
	}
	
	
    /**
     * Builds a new SimpleDateFormat on each call, using the default locale. With the pattern
     * yyyy-MM-dd HH:mm:ss every field is zero-padded, so nine minutes past eight in the morning
     * formats as 08:09:00.
     */
    public static String getStringDate(Date dt, String strFormat) {

		SimpleDateFormat df = new SimpleDateFormat(strFormat);

		return df.format(dt);

	}
	
	/**
	 * These getters look up the column index by name on every call, and a name that is not in the
	 * cursor gives index -1.
	 */
	public static byte[] getBlobCursor(Cursor c, String ColumnName){
		return c.getBlob(c.getColumnIndex(ColumnName));
	}
	
	
	/**
	 * The primitive result is boxed, so the numeric getters never return null.
	 */
	public static Float getFloatCursor(Cursor c, String ColumnName){
		return c.getFloat(c.getColumnIndex(ColumnName));
	}
	
	
	/**
	 * Unlike the numeric getters, this one can return null when the stored value is NULL.
	 */
	public static String getStringCursor(Cursor c, String ColumnName){
		return c.getString(c.getColumnIndex(ColumnName));
	}	
	
	public static Double getDoubleCursor(Cursor c, String ColumnName){
		return c.getDouble(c.getColumnIndex(ColumnName));
	}
	
	public static Integer getIntegerCursor(Cursor c, String ColumnName){
		return c.getInt(c.getColumnIndex(ColumnName));
	}
}
