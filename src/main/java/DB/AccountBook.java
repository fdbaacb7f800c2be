/*
 * Data-access code for a bookkeeping store of two SQLite tables. ACCOUNTTYPE holds categories,
 * each flagged by COLUMN_BOOKTYPE as 0 (summed as outgoing) or 1 (summed as incoming). ACCOUNTBOOK
 * holds dated entries linked to a category through COLUMN_ABOOK_TYPE_ID. Each data method opens
 * its own database from a new DB_Helper, runs one insert, update, delete or query, copies rows
 * into AccountBookInfo or AccountTypeInfo objects, and closes the cursor and database in a finally
 * block, so no connection is kept between calls and calls can come in any order. Exceptions are
 * caught inside each method and become a sentinel such as -1, 0, null or a possibly partial list,
 * or are dropped, rather than rethrown.
 */
package DB;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Tools.MathHelp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccountBook {
    /**
     * The only state the class holds; every method builds a fresh DB_Helper from it, so the object
     * itself never keeps a database open.
     */
    public Context context;

    public AccountBook(Context context)
    {
        this.context = context;
    }

    public long InsertAccountType(AccountTypeInfo accountTypeInfo)
    {
        SQLiteDatabase db = null;
        long result = -1;
        DB_Helper dal = new DB_Helper(context);
        try{
            db = dal.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // The category ID is taken from the info object and written explicitly in the insert,
            // so the caller supplies it; getMaxBookTypeID reports the highest ID already stored.
            cv.put("COLUMN_ABOOK_TYPE_ID",accountTypeInfo.getAccountBookTypeID());
            cv.put("COLUMN_TYPE_NAME",accountTypeInfo.getTypeName());
            cv.put("COLUMN_IMAGE_NAME",accountTypeInfo.getImageName());
            cv.put("COLUMN_BOOKTYPE",accountTypeInfo.getBookType());

            // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails; a thrown
            // exception leaves result at its initial -1 because the catch is empty, so callers see
            // -1 in both cases.
            result = db.insert("ACCOUNTTYPE",null,cv);
        }catch (Exception ex)
        {
        }
        finally {
            // db stays null if getWritableDatabase threw, so the null check keeps close from
            // failing; this block runs after both success and failure.
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return result;
    }

    public long InsertAccountBook(AccountBookInfo accountbookInfo)
    {
        SQLiteDatabase db = null;
        long result = -1;
        DB_Helper dal = new DB_Helper(context);
        try{

            db = dal.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("COLUMN_BOOK_ID",accountbookInfo.getBookId());
            cv.put("COLUMN_CREATE_TIME",accountbookInfo.getCreateTime());
            // The amount goes through MathHelp.getDoubleStr before storage; UpdateAccountBook
            // makes the same call, so inserted and edited entries are written alike.
            cv.put("COLUMN_ACCOUNT", MathHelp.getDoubleStr(accountbookInfo.getAccount()));
            cv.put("COLUMN_ABOOK_TYPE_ID",accountbookInfo.getAccountBookTypeID());
            cv.put("COLUMN_REMAKE",accountbookInfo.getRemake());
            // Year, month and day are stored as separate columns; every report below filters and
            // groups on these rather than on COLUMN_CREATE_TIME.
            cv.put("COLUMN_YEAR",accountbookInfo.getBookYear());
            cv.put("COLUMN_MONTH",accountbookInfo.getBookMonth());
            cv.put("COLUMN_DAY", accountbookInfo.getBookDay());
            result = db.insert("ACCOUNTBOOK",null,cv);
        }catch (Exception ex)
        {
        }
        finally {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return result;
    }

    public long UpdateAccountType(int type_id,String type_name)
    {
        SQLiteDatabase db = null;
        long result = -1;
        DB_Helper dal = new DB_Helper(context);
        try{
            db = dal.getWritableDatabase();
            ContentValues cv = new ContentValues();

            String where = "COLUMN_ABOOK_TYPE_ID=?";
            // The ID is bound as a selection argument after conversion to text, e.g. 7 becomes
            // "7".
            String[] whereValue = { type_id + ""};

            cv.put("COLUMN_TYPE_NAME", type_name);

            // update returns the number of rows changed: 1 for an existing category, 0 when no
            // category has that ID; -1 comes only from the catch.
            result = db.update("ACCOUNTTYPE", cv, where, whereValue);
        }catch (Exception ex)
        {
            result = -1;
        }finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
        return result;
    }

    public long UpdateAccountBook(AccountBookInfo accountInfo)
    {
        SQLiteDatabase db = null;
        long result = -1;
        DB_Helper dal = new DB_Helper(context);
        try{
            db = dal.getWritableDatabase();
            ContentValues cv = new ContentValues();

            // The entry is matched on its book ID, the one column not rewritten; every other
            // column is overwritten from accountInfo, so it must carry the full entry, not just
            // the changed fields.
            String where = "COLUMN_BOOK_ID=?";
            String[] whereValue = {accountInfo.getBookId()+""};

            cv.put("COLUMN_CREATE_TIME",accountInfo.getCreateTime());
            cv.put("COLUMN_ACCOUNT", MathHelp.getDoubleStr(accountInfo.getAccount()));
            cv.put("COLUMN_ABOOK_TYPE_ID",accountInfo.getAccountBookTypeID());
            cv.put("COLUMN_REMAKE",accountInfo.getRemake());
            cv.put("COLUMN_YEAR",accountInfo.getBookYear());
            cv.put("COLUMN_MONTH",accountInfo.getBookMonth());
            cv.put("COLUMN_DAY", accountInfo.getBookDay());

            result = db.update("ACCOUNTBOOK", cv, where, whereValue);

        }catch (Exception ex)
        {
            result = -1;
        }finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
        return result;
    }

    public AccountBookInfo getBanlanceByCurrentByMonth(int year,int month)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AccountBookInfo accountBookInfo = new AccountBookInfo();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // Two scalar subqueries give one row with two columns: Totalout sums amounts of
            // entries whose category has COLUMN_BOOKTYPE 0, Totalin those with 1, both limited to
            // the given month and year. Because the filter is on a.COLUMN_BOOKTYPE, entries with
            // no matching category drop out despite the left join. The int arguments are
            // concatenated into the SQL text.
            String sql = "select (select sum(COLUMN_ACCOUNT) account from ACCOUNTBOOK left join ACCOUNTTYPE a on ACCOUNTBOOK.COLUMN_ABOOK_TYPE_ID = a.COLUMN_ABOOK_TYPE_ID where a.COLUMN_BOOKTYPE = 0 and COLUMN_MONTH = "+month+" and COLUMN_YEAR = "+year+") as Totalout," +
                    "(select sum(COLUMN_ACCOUNT) account from ACCOUNTBOOK left join ACCOUNTTYPE a on ACCOUNTBOOK.COLUMN_ABOOK_TYPE_ID = a.COLUMN_ABOOK_TYPE_ID where a.COLUMN_BOOKTYPE = 1 and COLUMN_MONTH = "+month+" and COLUMN_YEAR = "+year+") as Totalin";

            cursor = db.rawQuery(sql,null);
            // A SELECT made only of scalar subqueries returns exactly one row, so moveToFirst
            // succeeds even for a month with no entries; SQLite's sum over no rows is NULL in that
            // case.
            if(cursor.moveToFirst()){
                // Columns are found by the Totalout and Totalin aliases defined in the SQL above.
                double totalout = cursor.getDouble(cursor.getColumnIndex("Totalout"));
                double totalin = cursor.getDouble(cursor.getColumnIndex("Totalin"));

                // surplus is income minus the absolute expense
                double totalsurlpus = totalin-Math.abs(totalout);

                accountBookInfo.setBookYear(year);
                accountBookInfo.setBookMonth(month);
                // Example: Totalin 5000 and Totalout -1200 give a surplus of 3800, and Totalout
                // stored as 1200 gives the same 3800; the totals are kept as strings through
                // Double concatenation, e.g. "3800.0".
                accountBookInfo.setSurlpus(totalsurlpus+"");
                accountBookInfo.setExpend(totalout+"");
                accountBookInfo.setIncome(totalin+"");
            }
        }catch (Exception ex)
        {
            // null marks a failed query, so callers must check for it; a query that runs always
            // yields a non-null object.
            accountBookInfo = null;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
        return accountBookInfo;
    }

    public AccountBookInfo getBanlanceByCurrentByYear(int year)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AccountBookInfo accountBookInfo = new AccountBookInfo();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // Same two-subquery shape as the monthly version, filtered on year only;
            // column_account in lower case names the same column because SQLite identifiers are
            // case-insensitive.
            String sql = "select (select sum(column_account) account from ACCOUNTBOOK  left join ACCOUNTTYPE a on ACCOUNTBOOK.COLUMN_ABOOK_TYPE_ID = a.COLUMN_ABOOK_TYPE_ID where a.COLUMN_BOOKTYPE = 0 and COLUMN_YEAR = "+year+") as Totalout," +
                    "(select sum(column_account) account from ACCOUNTBOOK  left join ACCOUNTTYPE a on ACCOUNTBOOK.COLUMN_ABOOK_TYPE_ID = a.COLUMN_ABOOK_TYPE_ID where a.COLUMN_BOOKTYPE = 1 and COLUMN_YEAR = "+year+") as Totalin";

            cursor = db.rawQuery(sql,null);
            if(cursor.moveToFirst()){
                double totalout = cursor.getDouble(cursor.getColumnIndex("Totalout"));
                double totalin = cursor.getDouble(cursor.getColumnIndex("Totalin"));

                double totalsurlpus = totalin-Math.abs(totalout);

                // Unlike the monthly version, year and month are not set on the returned object,
                // only the three totals.
                accountBookInfo.setSurlpus(totalsurlpus+"");
                accountBookInfo.setExpend(totalout+"");
                accountBookInfo.setIncome(totalin+"");
            }
        }catch (Exception ex)
        {
            accountBookInfo = null;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
        return accountBookInfo;
    }

    public List<AccountBookInfo> getAllYear()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // group by column_year yields one row per distinct year that has at least one entry.
            String sql = "select column_year from ACCOUNTBOOK group by column_year";
            cursor = db.rawQuery(sql,null);
            // moveToNext starts before the first row, so the loop visits each row once and is
            // skipped entirely for an empty result.
            while (cursor.moveToNext())
            {
                AccountBookInfo info = new AccountBookInfo();
                info.setBookYear(DB_Helper.getIntegerCursor(cursor,"COLUMN_YEAR"));
                lists.add(info);
            }
            // Success and failure both return the list; the finally block still runs after the
            // return value is chosen, closing the cursor and database, and a failure mid-loop
            // hands back the rows read so far.
            return lists;
        }catch (Exception ex)
        {
            return lists;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    // monthly expense, income and surplus totals for the given year
    public List<AccountBookInfo> getInfoGroupByYear(int currYear)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();

            // Subquery C lists each month of currYear that has any entry, in ascending order; A
            // and B sum expense-type and income-type amounts per month and are left-joined onto C,
            // so a month missing from A or B still appears, with ifNull turning its absent total
            // into 0.
            String sql= "select C.column_month,ifNull(A.monyOut,0) MoneyOut,ifNull(B.moneyIn,0) MoneyIn from" +
                    "(select column_month from accountBook where column_year ="+currYear+" group by column_month order by column_month asc) C" +
                    " left join ( select  sum(column_account)  monyOut ,column_month from accountBook A  left join accountType B " +
                    "on A.COLUMN_ABOOK_TYPE_ID = B.COLUMN_ABOOK_TYPE_ID  where B.COLUMN_BOOKTYPE = 0  and column_year="+currYear+" group by column_month)A " +
                    "on A.column_month = C.column_month left join " +
                    "(select sum(column_account)  moneyIn ,column_month from accountBook A  left join accountType B" +
                    " on A.COLUMN_ABOOK_TYPE_ID = B.COLUMN_ABOOK_TYPE_ID " +
                    " where B.COLUMN_BOOKTYPE = 1 and column_year="+currYear+"  group by column_month)B" +
                    " on B.column_month = C.column_month";

            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                AccountBookInfo info = new AccountBookInfo();

                double totalout = cursor.getDouble(cursor.getColumnIndex("MoneyOut"));
                double totalin = cursor.getDouble(cursor.getColumnIndex("MoneyIn"));
                // Example: a month with a single income entry of 200 and no expenses gives
                // MoneyOut 0, MoneyIn 200 and a surplus of 200.
                double totalsurlpus = totalin - Math.abs(totalout);

                info.setBookYear(currYear);
                info.setBookMonth((cursor.getInt(cursor.getColumnIndex("column_month"))));
                // Expend and Income take the column text as SQLite returns it; only the surplus is
                // passed through MathHelp.getDoubleStr.
                info.setExpend(cursor.getString(cursor.getColumnIndex("MoneyOut")));
                info.setIncome(cursor.getString(cursor.getColumnIndex("MoneyIn")));
                info.setSurlpus(MathHelp.getDoubleStr(totalsurlpus));
                lists.add(info);
            }
            return lists;
        }catch (Exception ex)
        {
            // Unlike the other list queries, failure here returns null instead of the list built
            // so far, so callers must check for null.
            return null;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    public List<AccountBookInfo> getAllYearMonth()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // Yields one row per distinct year-and-month pair that has entries.
            String sql = "select column_year,column_month from ACCOUNTBOOK group by column_year,column_month";
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                AccountBookInfo info = new AccountBookInfo();
                info.setBookYear(DB_Helper.getIntegerCursor(cursor,"COLUMN_YEAR"));
                info.setBookMonth(DB_Helper.getIntegerCursor(cursor,"COLUMN_MONTH"));
                lists.add(info);
            }
            return lists;
        }catch (Exception ex)
        {
            return lists;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    public List<AccountBookInfo> getAllYearMonthDay(int y,int m)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // Grouping by year, month and day yields one row per day with entries;
            // COLUMN_CREATE_TIME is neither grouped nor aggregated, so SQLite supplies it from one
            // of that day's rows.
            String sql = "select COLUMN_CREATE_TIME,column_day from ACCOUNTBOOK where column_year = "+y+" and column_month = "+m+" group by column_year,column_month,column_day";
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                AccountBookInfo info = new AccountBookInfo();
                info.setCreateTime(DB_Helper.getStringCursor(cursor, "COLUMN_CREATE_TIME"));
                info.setBookDay(DB_Helper.getIntegerCursor(cursor,"COLUMN_DAY"));
                lists.add(info);
            }
            return lists;
        }catch (Exception ex)
        {
            return lists;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    public List<AccountBookInfo> getAllBookInfoByType(int bookType,int y,int m)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // Groups one month's entries of a single book type by category: COLUMN_ACCOUNT becomes
            // each category's summed amount, and ORDER BY column_account resolves to that alias,
            // putting the largest category first. Create time, date and remark are bare columns,
            // so each comes from one entry of the category. Example: two entries of 30 and 20 in
            // one category give one row with 50.
            String sql = "select  sum(COLUMN_ACCOUNT) COLUMN_ACCOUNT,a.COLUMN_CREATE_TIME,a.COLUMN_YEAR,a.COLUMN_MONTH,a.COLUMN_DAY," +
                    "a.COLUMN_REMAKE,b.column_type_name,b.column_abook_type_id,b.column_image_name,b.column_booktype " +
                    "from accountbook  A  left join accounttype B " +
                    "on A.column_abook_type_id = B.column_abook_type_id " +
                    " Where b.column_bookType = "+bookType+" and column_Month = "+m+" and column_Year = "+y+"" +
                    "  group by A.column_abook_type_id order by column_account desc";
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                AccountBookInfo binfo = new AccountBookInfo();
                AccountTypeInfo tinfo = new AccountTypeInfo();

                binfo.setCreateTime(DB_Helper.getStringCursor(cursor, "COLUMN_CREATE_TIME"));
                tinfo.setTypeName(DB_Helper.getStringCursor(cursor, "COLUMN_TYPE_NAME"));
                tinfo.setImageName(DB_Helper.getStringCursor(cursor, "COLUMN_IMAGE_NAME"));
                tinfo.setAccountBookTypeID(DB_Helper.getIntegerCursor(cursor, "COLUMN_ABOOK_TYPE_ID"));
                tinfo.setBookType(DB_Helper.getIntegerCursor(cursor, "COLUMN_BOOKTYPE"));

                binfo.setBookYear(DB_Helper.getIntegerCursor(cursor, "COLUMN_YEAR"));
                binfo.setBookMonth(DB_Helper.getIntegerCursor(cursor, "COLUMN_MONTH"));
                binfo.setBookDay(DB_Helper.getIntegerCursor(cursor, "COLUMN_DAY"));
                // Holds the category total from the SUM, not a single entry's amount.
                binfo.setAccount(DB_Helper.getDoubleCursor(cursor, "COLUMN_ACCOUNT"));
                binfo.setRemake(DB_Helper.getStringCursor(cursor, "COLUMN_REMAKE"));
                // Each row gets its own AccountTypeInfo carrying the category's name, image, ID
                // and book type.
                binfo.setAccountTypeInfo(tinfo);
                lists.add(binfo);
            }
            return lists;
        }catch (Exception ex)
        {
            return lists;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    public List<AccountBookInfo> getAllBookInfoByDay(int y,int m,int day)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // Returns each individual entry on the given date, ungrouped, with its category joined
            // in; because of the left join and a WHERE on entry columns only, an entry without a
            // matching category still appears, with null category columns.
            String sql = "select COLUMN_ACCOUNT,a.COLUMN_BOOK_ID,a.COLUMN_CREATE_TIME,a.COLUMN_REMAKE,a.COLUMN_YEAR,a.COLUMN_MONTH,a.COLUMN_DAY," +
                    "b.column_type_name,b.column_abook_type_id,b.column_image_name,b.column_booktype " +
                    "from accountbook  A  left join accounttype B " +
                    "on A.column_abook_type_id = B.column_abook_type_id " +
                    " Where a.column_day = "+day+" and column_Month = "+m+" and column_Year = "+y+" order by column_day desc";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                AccountBookInfo binfo = new AccountBookInfo();
                AccountTypeInfo tinfo = new AccountTypeInfo();
                // The book ID is read here so the entry can later be passed to UpdateAccountBook
                // or deleteBokInfoByid.
                binfo.setBookId(DB_Helper.getIntegerCursor(cursor, "COLUMN_BOOK_ID"));
                binfo.setCreateTime(DB_Helper.getStringCursor(cursor, "COLUMN_CREATE_TIME"));
                tinfo.setTypeName(DB_Helper.getStringCursor(cursor, "COLUMN_TYPE_NAME"));
                tinfo.setImageName(DB_Helper.getStringCursor(cursor, "COLUMN_IMAGE_NAME"));
                tinfo.setAccountBookTypeID(DB_Helper.getIntegerCursor(cursor, "COLUMN_ABOOK_TYPE_ID"));
                tinfo.setBookType(DB_Helper.getIntegerCursor(cursor, "COLUMN_BOOKTYPE"));

                binfo.setAccount(DB_Helper.getDoubleCursor(cursor, "COLUMN_ACCOUNT"));
                binfo.setBookYear(DB_Helper.getIntegerCursor(cursor, "COLUMN_YEAR"));
                binfo.setBookMonth(DB_Helper.getIntegerCursor(cursor, "COLUMN_MONTH"));
                binfo.setBookDay(DB_Helper.getIntegerCursor(cursor, "COLUMN_DAY"));
                binfo.setRemake(DB_Helper.getStringCursor(cursor, "COLUMN_REMAKE"));
                binfo.setAccountTypeInfo(tinfo);
                lists.add(binfo);
            }
            return lists;
        }catch (Exception ex)
        {
            return lists;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    public List<AccountTypeInfo> getAccountTypeBybookType(int booktype)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountTypeInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // The booktype int is concatenated into the selection instead of bound; a null column
            // list returns every column of ACCOUNTTYPE.
            cursor = db.query("ACCOUNTTYPE",null,"COLUMN_BOOKTYPE = "+booktype,null,null,null,null);
            while (cursor.moveToNext())
            {
                AccountTypeInfo accountTypeInfo = new AccountTypeInfo();

                accountTypeInfo.setAccountBookTypeID(DB_Helper.getIntegerCursor(cursor, "COLUMN_ABOOK_TYPE_ID"));
                accountTypeInfo.setImageName(DB_Helper.getStringCursor(cursor, "COLUMN_IMAGE_NAME"));
                accountTypeInfo.setTypeName(DB_Helper.getStringCursor(cursor, "COLUMN_TYPE_NAME"));
                accountTypeInfo.setBookType(DB_Helper.getIntegerCursor(cursor, "COLUMN_BOOKTYPE"));

                lists.add(accountTypeInfo);
            }
            return lists;
        }
        catch (Exception ex)
        {
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        // An exception falls through the empty catch to this return, handing back whatever rows
        // were read before the failure.
        return lists;
    }
    public List<AccountBookInfo> getDeatilInfoByType(int year,int month,int type)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AccountBookInfo> lists = new ArrayList<>();
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // The type argument is compared against COLUMN_ABOOK_TYPE_ID, a category ID, not
            // against COLUMN_BOOKTYPE; entries come back ordered by day within the month.
            String sql = "select * from ACCOUNTBOOK  where COLUMN_ABOOK_TYPE_ID ="+type+" and COLUMN_MONTH = "+month+" and COLUMN_YEAR = "+year+" order by COLUMN_DAY";
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext())
            {
                AccountBookInfo info = new AccountBookInfo();
                info.setCreateTime(DB_Helper.getStringCursor(cursor, "COLUMN_CREATE_TIME"));
                info.setBookDay(DB_Helper.getIntegerCursor(cursor,"COLUMN_DAY"));
                info.setAccount(DB_Helper.getDoubleCursor(cursor, "COLUMN_ACCOUNT"));
                info.setRemake(DB_Helper.getStringCursor(cursor, "COLUMN_REMAKE"));
                lists.add(info);
            }
            return lists;
        }catch (Exception ex)
        {
            return lists;
        }
        finally {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if(db != null && db.isOpen())
            {
                db.close();;
            }
        }
    }

    public int getAccountBookByTypeId(int typeid)
    {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            String sql = "select count(*) from ACCOUNTBOOK where COLUMN_ABOOK_TYPE_ID = "+typeid;

            cursor=db.rawQuery(sql,null);
            // count(*) yields exactly one row, so moveToNext lands on it; a category with no
            // entries gives 0, the same value returned when the query throws.
            cursor.moveToNext();
            result = cursor.getInt(0);

        }
        catch (Exception ex)
        {
            // Failures are only logged; result stays at 0.
            Log.d("TENANT","1error :" + ex.getMessage());
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return result;
    }

    public int deleteBokInfoByid(int bookid)
    {
        SQLiteDatabase db = null;
        int i = -1;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            // delete returns the number of rows removed, 0 when no entry has that ID; -1 remains
            // only if an exception occurred.
            i = db.delete("ACCOUNTBOOK","COLUMN_BOOK_ID = "+bookid,null);
        }catch (Exception ex)
        {

        }finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
        return i;
    }
    public long deleteBokInfoByTypeid(int typeid)
    {
        SQLiteDatabase db = null;
        // Starts at 0, so a delete that removes no rows and this default look the same to the
        // caller.
        long result = 0;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            result = db.delete("ACCOUNTBOOK","COLUMN_ABOOK_TYPE_ID = "+typeid,null);
        }catch (Exception ex)
        {
            // The return inside the catch still runs the finally block, so the database is closed
            // before -1 reaches the caller.
            return -1;
        }finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
        return result;
    }

    public long deleteBokTypeByid(int typeid)
    {
        SQLiteDatabase db = null;
        long result = 0;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            // Removes only the category row; entries that reference it stay in ACCOUNTBOOK unless
            // deleteBokInfoByTypeid is also called, and getAccountBookByTypeId can count them
            // beforehand.
            result = db.delete("ACCOUNTTYPE","COLUMN_ABOOK_TYPE_ID = "+typeid,null);
        }catch (Exception ex)
        {
            return -1;
        }
        finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return result;
    }

    public int getMaxBookTypeID()
    {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getReadableDatabase();
            // ifnull turns the NULL maximum of an empty table into 0, so a number always comes
            // back: categories with IDs 1, 2 and 7 give 7, no categories give 0.
            String sql = "SELECT ifnull(MAX(COLUMN_ABOOK_TYPE_ID),0) FROM ACCOUNTTYPE";

            cursor=db.rawQuery(sql,null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        catch (Exception ex)
        {
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return result;
    }

    public void DeleteTypeInfo()
    {
        SQLiteDatabase db = null;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            // A null where clause makes delete remove every row of ACCOUNTTYPE; ACCOUNTBOOK is not
            // touched, so its entries then match no category.
            db.delete("ACCOUNTTYPE",null,null);
        }catch (Exception ex)
        {
            return;
        }finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    public void DeleteBookInfo()
    {
        SQLiteDatabase db = null;
        try
        {
            DB_Helper dal = new DB_Helper(context);
            db = dal.getWritableDatabase();
            // Clears every entry in ACCOUNTBOOK while leaving categories in place; on failure the
            // return in the catch still lets the finally block close the database.
            db.delete("ACCOUNTBOOK",null,null);
        }catch (Exception ex)
        {
            return;
        }finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

}
