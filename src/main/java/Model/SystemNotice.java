/*
 * Plain record of a published system notice with a title, a URL, two icon strings, a description,
 * an integer type and a publish time kept as a string.
 */
package Model;

public class SystemNotice {
    public final static String TABLE_NAME="SYSTEM_NOTICE";

    public final static String COLUMN_NOTICE_ID="NOTICE_ID";
    public final static String COLUMN_TITLE="TITLE";
    public final static String COLUMN_URL="URL";
    public final static String COLUMN_ICON="ICON";
    public final static String COLUMN_ICON2="ICON2";
    public final static String COLUMN_DESCRIPTION="DESCRIPTION";
    public final static String COLUMN_TYPE="TYPE";
    public final static String COLUMN_PUBLISH_TIME="PUBLISH_TIME";

    //成员变量
    public int noticeId=0;
    public String title="";
    public String url="";
    public String icon="";
    public String icon2="";
    public String description="";
    /**
     * type starts at 0; no type codes are defined in this class.
     */
    public int type=0;
    public String publish_time="";
}
