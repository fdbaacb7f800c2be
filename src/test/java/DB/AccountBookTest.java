/*
 * Exercises the local account-book store through the calls the account-book screens make. setUp
 * adds two expense types (bookType 0) and one income type (bookType 1). The tests insert records,
 * then check month and year totals, the list of days, records by day and by type, and that edits
 * and deletes change those totals.
 */
package DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import synorel.com.tenant.App;

/**
 * The account book kept on the phone, as the account-book screens use it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBookTest {
    private AccountBook abook;

    @Before
    public void setUp() {
        abook = new AccountBook(App.getAppContext());
        // Types 1 and 2 are expenses and type 14 is income, so the highest type id starts at 14.
        abook.InsertAccountType(type(1, "餐饮", "Eat", 0));
        abook.InsertAccountType(type(2, "水果", "Fruits", 0));
        abook.InsertAccountType(type(14, "工资", "Salary", 1));
    }

    private static AccountTypeInfo type(int id, String name, String image, int bookType) {
        AccountTypeInfo t = new AccountTypeInfo();
        t.setAccountBookTypeID(id);
        t.setTypeName(name);
        t.setImageName(image);
        t.setBookType(bookType);
        return t;
    }

    private static AccountBookInfo record(int id, int typeId, double amount, int y, int m, int d, String remark) {
        AccountBookInfo r = new AccountBookInfo();
        r.setBookId(id);
        r.setAccountBookTypeID(typeId);
        r.setAccount(amount);
        r.setBookYear(y);
        r.setBookMonth(m);
        r.setBookDay(d);
        // createTime is unpadded, e.g. 2026, 3, 7 gives "2026-3-7".
        r.setCreateTime(y + "-" + m + "-" + d);
        r.setRemake(remark);
        return r;
    }

    @Test
    public void monthTotalsDaysAndTypesFollowAddEditDelete() {
        abook.InsertAccountBook(record(1, 1, 30.5, 2026, 3, 7, "午饭"));
        abook.InsertAccountBook(record(2, 2, 12, 2026, 3, 7, ""));
        abook.InsertAccountBook(record(3, 1, 20, 2026, 3, 9, ""));
        abook.InsertAccountBook(record(4, 14, 5000, 2026, 3, 1, "三月"));
        // The April record must not count in any March total.
        abook.InsertAccountBook(record(5, 1, 99, 2026, 4, 1, ""));

        AccountBookInfo month = abook.getBanlanceByCurrentByMonth(2026, 3);
        // March expense is 30.5 + 12 + 20 = 62.5, and surplus is 5000 − 62.5 = 4937.5.
        assertEquals(62.5, Double.parseDouble(month.getExpend()), 1e-9);
        assertEquals(5000, Double.parseDouble(month.getIncome()), 1e-9);
        assertEquals(4937.5, Double.parseDouble(month.getSurlpus()), 1e-9);

        // March has records on days 1, 7 and 9, giving three distinct days.
        assertEquals(3, abook.getAllYearMonthDay(2026, 3).size());
        List<AccountBookInfo> day7 = abook.getAllBookInfoByDay(2026, 3, 7);
        assertEquals(2, day7.size());
        // The order within a day is not asserted, so the lunch record is picked by its id.
        AccountBookInfo lunch = day7.get(0).getBookId() == 1 ? day7.get(0) : day7.get(1);
        assertEquals("餐饮", lunch.getAccountTypeInfo().getTypeName());
        assertEquals("午饭", lunch.getRemake());

        List<AccountBookInfo> byType = abook.getAllBookInfoByType(0, 2026, 3);
        assertEquals(2, byType.size());
        assertEquals(1, byType.get(0).getAccountTypeInfo().getAccountBookTypeID());
        // Type 1 in March is 30.5 + 20 = 50.5, grouped into one row ahead of type 2's 12.
        assertEquals(50.5, byType.get(0).getAccount(), 1e-9);
        assertEquals(2, abook.getDeatilInfoByType(2026, 3, 1).size());

        AccountBookInfo edited = record(3, 14, 100, 2026, 3, 9, "退款");
        // Moving record 3 to income type 14 with 100 drops March expense to 62.5 − 20 = 42.5; one
        // row is changed.
        assertEquals(1, abook.UpdateAccountBook(edited));
        assertEquals(42.5, Double.parseDouble(abook.getBanlanceByCurrentByMonth(2026, 3).getExpend()), 1e-9);
        assertEquals(1, abook.deleteBokInfoByid(4));
        month = abook.getBanlanceByCurrentByMonth(2026, 3);
        assertEquals(100, Double.parseDouble(month.getIncome()), 1e-9);
        // With the 5000 deleted, income is 100 and surplus is 100 − 42.5 = 57.5.
        assertEquals(57.5, Double.parseDouble(month.getSurlpus()), 1e-9);
    }

    @Test
    public void emptyMonthGivesZeros() {
        // A month with no records yields totals that still parse as 0.
        AccountBookInfo month = abook.getBanlanceByCurrentByMonth(2020, 1);
        assertEquals(0, Double.parseDouble(month.getExpend()), 0);
        assertEquals(0, Double.parseDouble(month.getSurlpus()), 0);
        assertTrue(abook.getAllYearMonthDay(2020, 1).isEmpty());
    }

    @Test
    public void yearViewHasARowPerMonthWithEachSide() {
        abook.InsertAccountBook(record(1, 1, 10, 2025, 12, 31, ""));
        abook.InsertAccountBook(record(2, 14, 300, 2026, 1, 5, ""));
        abook.InsertAccountBook(record(3, 2, 40, 2026, 2, 1, ""));
        abook.InsertAccountBook(record(4, 14, 60, 2026, 2, 2, ""));

        // Only January and February of 2026 have records, in month order; the 2025 record is left
        // out.
        List<AccountBookInfo> months = abook.getInfoGroupByYear(2026);
        assertEquals(2, months.size());
        assertEquals(1, months.get(0).getBookMonth());
        assertEquals(0, Double.parseDouble(months.get(0).getExpend()), 0);
        // January has only income, so expense is 0 and surplus is 300; February is 60 − 40 = 20.
        assertEquals(300, Double.parseDouble(months.get(0).getSurlpus()), 1e-9);
        assertEquals(20, Double.parseDouble(months.get(1).getSurlpus()), 1e-9);
        AccountBookInfo year = abook.getBanlanceByCurrentByYear(2026);
        assertEquals(320, Double.parseDouble(year.getSurlpus()), 1e-9);
        // Years 2025 and 2026 each appear once.
        assertEquals(2, abook.getAllYear().size());
    }

    @Test
    public void customTypeTakesNextIdIsRenamedListedByKindAndDeletedWithItsRecords() {
        int next = abook.getMaxBookTypeID() + 1;
        // The highest type id is 14, so a custom type takes 15.
        assertEquals(15, next);
        abook.InsertAccountType(type(next, "宠物", "Custom", 0));
        abook.InsertAccountBook(record(1, next, 8, 2026, 5, 1, ""));
        abook.InsertAccountBook(record(2, 1, 9, 2026, 5, 1, ""));

        assertEquals(1, abook.UpdateAccountType(next, "猫粮"));
        List<AccountTypeInfo> expense = abook.getAccountTypeBybookType(0);
        assertEquals(3, expense.size());
        // Expense types are 1, 2 and 15, and the renamed type 15 comes third.
        assertEquals("猫粮", expense.get(2).getTypeName());
        assertEquals(1, abook.getAccountTypeBybookType(1).size());

        // One record uses type 15, and deleting by type removes just that record.
        assertEquals(1, abook.getAccountBookByTypeId(next));
        assertEquals(1, abook.deleteBokInfoByTypeid(next));
        assertEquals(1, abook.deleteBokTypeByid(next));
        assertEquals(2, abook.getAccountTypeBybookType(0).size());
        // After the type and its record are gone, May expense is only the 9 of type 1.
        assertEquals(9, Double.parseDouble(abook.getBanlanceByCurrentByMonth(2026, 5).getExpend()), 1e-9);
    }
}
