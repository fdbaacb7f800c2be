/*
 * Plain record of a notice sent to one tenant: title, content, an integer status and a creation
 * Date that defaults to construction time.
 */
package Model;

import java.util.Date;

public class Notice{
    public final static String TABLE_NAME="NOTICE";

    public final static String COLUMN_NOTICE_ID="NOTICE_ID";//公告ID（主键）
    public final static String COLUMN_CUSTOMER_ID="CUSTOMER_ID";//所属租客ID
    public final static String COLUMN_TITLE="TITLE";//标题
    public final static String COLUMN_CONTENT="CONTENT";//内容
    public final static String COLUMN_STATUS="STATUS";//公告状态
    public final static String COLUMN_CREATE_TIME="CREATE_TIME";//创建时间

    //成员变量
    public int noticeId=0;
    public String customerId="";
    public String title="";
    public String content="";
    /**
     * status starts at 0; no status codes are defined in this class.
     */
    public int status=0;
    public Date createTime=new Date();
}
