/*
 * Plain record of a user account, held in public fields: ids, login code and password, contact
 * details, nickname, status, registration source, signature, and icon with its update time.
 */
package Model;

public class User{
    public final static String TABLE_NAME="USER";

    public static final String COLUMN_USER_ID="USER_ID";//用户ID
    public static final String COLUMN_USER_CODE="USER_CODE";//用户编码
    public static final String COLUMN_PASSWORD="PASSWORD";//密码
    /**
     * The constants are listed in a different order from the fields, so match them by name, not by
     * position.
     */
    public static final String COLUMN_ADDRESS="ADDRESS";//住址
    public static final String COLUMN_PHONE_NUMBER="PHONE_NUMBER";//手机号
    public static final String COLUMN_EMAIL="EMAIL";//邮箱
    public static final String COLUMN_QQ="QQ";//QQ
    public static final String COLUMN_NICK_NAME="NICK_NAME";//昵称
    public static final String COLUMN_STATUS="STATUS";
    public static final String COLUMN_REGISTER_PATH="REGISTER_PATH";
    public static final String COLUMN_SIGNATURE="SIGNATURE";
    public static final String COLUMN_ICON="ICON";
    public static final String COLUMN_ICON_UPDATETIME="ICON_UPDATETIME";

    //成员变量
    public String user_id="";//用户ID
    public String user_code="";//用户编码
    public String password="";//密码
    public String phone_number="";//手机号
    public String email="";//邮箱
    public String qq="";//QQ
    public String nick_name="";//昵称
    /**
     * status and register_path are ints starting at 0; their codes are not defined in this class.
     */
    public int status=0;
    public int register_path=0;//注册来源
    public String icon="";//头像
    public String signature="";//个性签名
    public String address="";//住址
    public String icon_updatetime="";//头像更新时间
}
