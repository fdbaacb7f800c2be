/*
 * Stores, reads and clears rows of the BILL table, mapping each row to and from a Model.Bill.
 * Every method builds its own DB_Helper from the shared context, opens a database, does one
 * operation and closes the database in a finally block, so no connection outlives a call and calls
 * may come in any order. Dates are written as text, RENT_START and RENT_END as yyyy-MM-dd and
 * CREATE_TIME as yyyy-MM-dd HH:mm:ss, and parsed back with the same patterns. Failures are caught
 * and reported only through the return value: -1 for writes, null for row reads, 0 for the maximum
 * ID.
 */
package DB;

import Tools.DateHelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单数据访问类
 */
public class Bill {
    /**
     * Only state the class keeps; each method builds a new DB_Helper from it, so it must be set
     * before any call.
     */
    public Context context;

    public Bill(Context context) {
        this.context = context;
    }

    /**
     * 插入账单
     */
    public long InsertBill(Model.Bill bill) {
        SQLiteDatabase db = null;
        DB_Helper dal = new DB_Helper(context);
        try {
            db = dal.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // BILL_ID is taken from the caller rather than generated here, so the caller supplies
            // the key of every new bill.
            cv.put("BILL_ID", bill.billId);
            cv.put("CUSTOMER_ID", bill.customerId);
            cv.put("RENT", bill.rent);
            cv.put("TOTAL", bill.total);
            cv.put("ACCOUNT", bill.account);
            // The pattern written here must match the one GetBill and GetBillByCustomerId parse
            // with, or dates will not read back the same.
            cv.put("RENT_START", DB_Helper.getStringDate(bill.rent_start, "yyyy-MM-dd"));
            cv.put("RENT_END", DB_Helper.getStringDate(bill.rent_end, "yyyy-MM-dd"));
            cv.put("REMARK", bill.remark);
            cv.put("STATUS", bill.status);
            cv.put("CREATE_TIME", DB_Helper.getStringDate(bill.createTime, "yyyy-MM-dd HH:mm:ss"));
            cv.put("DETAIL", bill.detail);
            // Returns the new row ID from SQLite's insert, which itself gives -1 when the row
            // cannot be inserted, so -1 means failure whether or not an exception was thrown.
            return db.insert("BILL", null, cv);
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs after the return value has been computed, so the database is closed on success
            // and failure alike.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 获取某个用户的账单
     */
    public List<Model.Bill> GetBillByCustomerId(String customerId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Model.Bill> lst = new ArrayList<>();
        try {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // The customer ID is bound as a parameter. Newest bills come first, since CREATE_TIME
            // text in yyyy-MM-dd HH:mm:ss has fixed-width fields from year down to second and so
            // sorts the same way as time.
            cursor = db.query("BILL", null, "CUSTOMER_ID = ?", new String[]{customerId}, null, null, "CREATE_TIME DESC");
            while (cursor.moveToNext()) {
                Model.Bill bill = new Model.Bill();
                bill.billId = DB_Helper.getIntegerCursor(cursor, "BILL_ID");
                bill.customerId = DB_Helper.getStringCursor(cursor, "CUSTOMER_ID");
                bill.rent = DB_Helper.getDoubleCursor(cursor, "RENT");
                bill.total = DB_Helper.getDoubleCursor(cursor, "TOTAL");
                bill.account = DB_Helper.getStringCursor(cursor, "ACCOUNT");
                bill.rent_start = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor, "RENT_START"), "yyyy-MM-dd");
                bill.rent_end = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor, "RENT_END"), "yyyy-MM-dd");
                bill.remark = DB_Helper.getStringCursor(cursor, "REMARK");
                bill.status = DB_Helper.getIntegerCursor(cursor, "STATUS");
                bill.createTime = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor, "CREATE_TIME"), "yyyy-MM-dd HH:mm:ss");
                bill.detail = DB_Helper.getStringCursor(cursor, "DETAIL");
                lst.add(bill);
            }
        } catch (Exception e) {
            // Callers must tell failure, which is null, from a customer with no bills, which
            // yields an empty list.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return lst;
    }

    /**
     * 获取账单最大的一个ID
     */
    public int GetBillMaxId() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Also the result when the query throws, so 0 can mean either an empty table or a failure.
        int maxId = 0;
        try {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // ifnull turns the NULL that MAX gives on an empty table into 0; with BILL_IDs 3 and 7
            // the result is 7.
            cursor = db.rawQuery("SELECT ifnull(MAX(BILL_ID),0) FROM BILL", null);
            cursor.moveToFirst();
            maxId = cursor.getInt(0);
        } catch (Exception e) {
            return maxId;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return maxId;
    }

    /**
     * 根据账单ID获取某个账单
     */
    public Model.Bill GetBill(int billId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Model.Bill bill = new Model.Bill();
        try {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // billId is an int, so it is concatenated into the where clause rather than bound.
            cursor = db.query("BILL", null, "BILL_ID = " + billId, null, null, null, null);
            while (cursor.moveToNext()) {
                bill.billId = DB_Helper.getIntegerCursor(cursor, "BILL_ID");
                bill.customerId = DB_Helper.getStringCursor(cursor, "CUSTOMER_ID");
                bill.rent = DB_Helper.getDoubleCursor(cursor, "RENT");
                bill.total = DB_Helper.getDoubleCursor(cursor, "TOTAL");
                bill.account = DB_Helper.getStringCursor(cursor, "ACCOUNT");
                bill.rent_start = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor, "RENT_START"), "yyyy-MM-dd");
                bill.rent_end = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor, "RENT_END"), "yyyy-MM-dd");
                bill.remark = DB_Helper.getStringCursor(cursor, "REMARK");
                bill.status = DB_Helper.getIntegerCursor(cursor, "STATUS");
                bill.createTime = DateHelp.PraseDate(DB_Helper.getStringCursor(cursor, "CREATE_TIME"), "yyyy-MM-dd HH:mm:ss");
                bill.detail = DB_Helper.getStringCursor(cursor, "DETAIL");
                // Only the first matching row is mapped and returned; the finally block still
                // closes the cursor and database after the fields have been copied.
                return bill;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Reached when no row has the given ID, so null means either no match or a failure.
        return null;
    }

    /**
     * 更新账单
     */
    public int UpdateBill(Model.Bill bill) {
        SQLiteDatabase db = null;
        DB_Helper dal;
        try {
            dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            String where = "BILL_ID = ?";
            // BILL_ID is only the key of the match and is not put into cv, so an update never
            // changes a bill's ID.
            String[] whereValue = {bill.billId + ""};
            ContentValues cv = new ContentValues();
            cv.put("CUSTOMER_ID", bill.customerId);
            cv.put("RENT", bill.rent);
            cv.put("TOTAL", bill.total);
            cv.put("ACCOUNT", bill.account);
            cv.put("RENT_START", DB_Helper.getStringDate(bill.rent_start, "yyyy-MM-dd"));
            cv.put("RENT_END", DB_Helper.getStringDate(bill.rent_end, "yyyy-MM-dd"));
            cv.put("REMARK", bill.remark);
            cv.put("STATUS", bill.status);
            cv.put("CREATE_TIME", DB_Helper.getStringDate(bill.createTime, "yyyy-MM-dd HH:mm:ss"));
            cv.put("DETAIL", bill.detail);
            // Returns the number of rows changed, which is 0 when no row has that ID; -1 comes
            // only from the catch.
            return db.update("BILL", cv, where, whereValue);
        } catch (Exception e) {
            return -1;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * 删除全部账单
     */
    public void DeleteBill() {
        SQLiteDatabase db = null;
        DB_Helper dal;
        try {
            dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            // A null where clause removes every row; errors are swallowed, so the caller gets no
            // sign of success or failure.
            db.delete("BILL", null, null);
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
