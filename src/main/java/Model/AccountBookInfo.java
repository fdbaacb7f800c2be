/*
 * Holds one account-book entry (amount, type id, remark, date parts and a creation-time string)
 * and can also act as a group header that owns a list of child entries. The income, expend and
 * surlpus summary texts default to "0.00", and their setters turn null back into that text.
 * getTotal, getItemCount and getItem all read the child list. They treat the object itself as row
 * 0, followed by each child, so a single object can supply a header row and its entries to a flat
 * list.
 */
package Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountBookInfo implements  Serializable {
    /**
     * Table and column key strings; each value repeats the constant's own name.
     */
    public static final String TABLE_NAME="ACCOUNTBOOK";
    public static final String COLUMN_BOOK_ID="COLUMN_BOOK_ID";
    public static final String COLUMN_ACCOUNT="COLUMN_ACCOUNT";
    public static final String COLUMN_CREATE_TIME="COLUMN_CREATE_TIME";
    public static final String COLUMN_ABOOK_TYPE_ID="COLUMN_ABOOK_TYPE_ID";
    public static final String COLUMN_REMAKE="COLUMN_REMAKE";
    public static final String COLUMN_YEAR="COLUMN_YEAR";
    public static final String COLUMN_MONTH="COLUMN_MONTH";
    public static final String COLUMN_DAY="COLUMN_DAY";

    private int bookId=0;
    private  String createTime="";
    /**
     * Boxed Double that starts at 0.0, so a fresh entry adds nothing to a parent's total.
     */
    private Double account=0.0;
    private int accountBookTypeID=0;
    private String remake="";
    private  int bookYear=0;
    private int bookMonth=0;
    private  int bookDay=0;
    private AccountTypeInfo accountTypeInfo;
    private  String income="0.00";
    private  String expend="0.00";
    private  String surlpus="0.00";
    /**
     * Not computed anywhere here; it holds whatever setPercent last stored, 0.0 by default.
     */
    private  double percent;
    private double total=0;
    /**
     * Starts as an empty list, so a new object counts as one item and totals 0. setBookLists may
     * replace it, and a null list makes getTotal, getItemCount and getItem throw.
     */
    private List<AccountBookInfo> bookLists=new ArrayList<>();

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Double getAccount() {
        return account;
    }

    public void setAccount(Double account) {
        this.account = account;
    }

    public int getAccountBookTypeID() {
        return accountBookTypeID;
    }

    public void setAccountBookTypeID(int accountBookTypeID) {
        this.accountBookTypeID = accountBookTypeID;
    }

    public String getRemake() {
        return remake;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public int getBookYear() {
        return bookYear;
    }

    public void setBookYear(int bookYear) {
        this.bookYear = bookYear;
    }

    public int getBookMonth() {
        return bookMonth;
    }

    public void setBookMonth(int bookMonth) {
        this.bookMonth = bookMonth;
    }

    public int getBookDay() {
        return bookDay;
    }

    public void setBookDay(int bookDay) {
        this.bookDay = bookDay;
    }

    public AccountTypeInfo getAccountTypeInfo() {
        return accountTypeInfo;
    }

    public void setAccountTypeInfo(AccountTypeInfo accountTypeInfo) {
        this.accountTypeInfo = accountTypeInfo;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income==null?"0.00":income;
    }

    public String getExpend() {
        return expend;
    }

    public void setExpend(String expend) {
        this.expend = expend==null?"0.00":expend;
    }

    public String getSurlpus() {
        return surlpus;
    }

    public void setSurlpus(String surlpus) {
        this.surlpus = surlpus==null?"0.00":surlpus;
    }

    public List<AccountBookInfo> getBookLists() {
        return bookLists;
    }

    public void setBookLists(List<AccountBookInfo> bookLists) {
        this.bookLists = bookLists;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getTotal() {
        // Sums the children from zero on each call. A null account in any child throws on
        // unboxing.
        total=0;
        for(AccountBookInfo info:bookLists){
            total+=info.getAccount();
        }
        return total;
    }

    public void setTotal(double total) {
        // The stored value lasts only until the next getTotal call, which recomputes it from the
        // children.
        this.total = total;
    }

    public int getItemCount() {
        // The extra slot is this object itself: with 3 children the count is 4.
        return bookLists.size() + 1;
    }

    public AccountBookInfo getItem(int pPosition) {
        // Position 0 is this object. Position 2 with 3 children reads bookLists index 1, and a
        // position past the count throws from List.get.
        return pPosition == 0 ? this : bookLists.get(pPosition - 1);
    }

}
