/*
 * Plain record linking a landlord to a tenant and to a house and room. It holds per-pair counters
 * for read and unread notices, bills and messages, plus a reward count, two confirmation flags and
 * an icon URL.
 */
package Model;

public class LandLord{
    public final static String TABLE_NAME="LANDLORD";

    public static final String COLUMN_LANDLORD_ID="LANDLORD_ID";//房东ID
    public static final String COLUMN_CUSTOMER_ID="CUSTOMER_ID";//租客ID
    public static final String COLUMN_HOUSE_NAME="HOUSE_NAME";//房屋名称
    public static final String COLUMN_ROOM_NAME="ROOM_NAME";//房间名称
    public static final String COLUMN_NOTICE_READ_COUNT="NOTICE_READ_COUNT";//已阅公告数
    public static final String COLUMN_NOTICE_UNREAD_COUNT="NOTICE_UNREAD_COUNT";//未读公告数
    public static final String COLUMN_BILL_READ_COUNT="BILL_READ_COUNT";//已读账单数
    public static final String COLUMN_BILL_UNREAD_COUNT="BILL_UNREAD_COUNT";//未读账单数
    public static final String COLUMN_REWARD_COUNT="REWARD_COUNT";//积分
    public static final String COLUMN_MESSAGE_UNREAD_COUNT="MESSAGE_UNREAD_COUNT";//消息未读数
    public static final String COLUMN_LANDLORD_CONFRIM="LANDLORD_CONFRIM";//房东确认
    public static final String COLUMN_TENANT_CONFRIM="TENANT_CONFRIM";//租客确认
    public static final String COLUMN_ICON_URL="ICON_URL";//头像URL

    //成员变量
    public String customer_id="";
    public String landlord_id="";
    public String house_name="";
    public String room_name="";
    /**
     * All counters start at 0, and nothing here keeps the read and unread counts in step.
     */
    public int notice_read_count=0;
    public int notice_unread_count=0;
    public int bill_read_count=0;
    public int bill_unread_count=0;
    public int reward_count=0;
    /**
     * Confirmation states are ints starting at 0 rather than booleans; their codes are not defined
     * in this class.
     */
    public int landlord_confrim=0;
    public int tenant_confrim=0;
    public int message_unread_count=0;
    public String icon_url="";
}
