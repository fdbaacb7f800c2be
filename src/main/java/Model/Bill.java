/*
 * Plain data holder for a tenant bill: public fields with defaults plus the table and column key
 * strings, with no behavior.
 */
package Model;

import java.util.Date;

public class Bill{
    public final static String TABLE_NAME="BILL";

    public final static String COLUMN_BILL_ID="BILL_ID";//账单ID（主键）
    public final static String COLUMN_CUSTOMER_ID="CUSTOMER_ID";//所属租客ID
    public final static String COLUMN_RENT="RENT";//房租
    public final static String COLUMN_TOTAL="TOTAL";//总计
    public final static String COLUMN_ACCOUNT="ACCOUNT";//账目信息
    public final static String COLUMN_RENT_START="RENT_START";//收费开始时间
    public final static String COLUMN_RENT_END="RENT_END";//收费结束时间
    public final static String COLUMN_REMARK="REMARK";//备注说明
    public final static String COLUMN_STATUS="STATUS";//账单状态
    public final static String COLUMN_CREATE_TIME="CREATE_TIME";//创建时间
    public final static String COLUMN_DETAIL="DETAIL";//账单明细

    //成员变量
    public int billId=0;
    public String customerId="";
    /**
     * Boxed Double fields start at 0.0, but being public they can be set to null by callers.
     */
    public Double rent=0.0;
    public Double total=0.0;
    public String account="";
    /**
     * Each Date default is taken when the Bill is constructed, so rent_start, rent_end and
     * createTime all begin at that same moment.
     */
    public Date rent_start=new Date();
    public Date rent_end=new Date();
    public String remark="";
    public int status=0;
    public Date createTime=new Date();
    public String detail="";
}
