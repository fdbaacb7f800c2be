/*
 * Plain record of app-wide state: login status, platform and instant-messaging tokens, setup and
 * last-open times, and version update data.
 */
package Model;

/**
 * Inside package Model this simple name hides java.lang.System, so code in this package must write
 * java.lang.System to reach the JDK class.
 */
public class System{
    public final static String TABLE_NAME="SYSTEM";

    public static final String COLUMN_LOGIN_STATUS="LOGIN_STATUS";//登录状态
    public static final String COLUMN_TOKEN="TOKEN";//访问平台Token
    public static final String COLUMN_IM_TOKEN="IM_TOKEN";//即时通讯Token
    public static final String COLUMN_APP_SETUP_TIME="APP_SETUP_TIME";//首次启动APP时间
    public static final String COLUMN_LAST_OPEN_TIME="LAST_OPEN_TIME";//上次打开APP时间
    public static final String COLUMN_NEW_VERSION="NEW_VERSION";//最新版本号
    public static final String COLUMN_NEED_UPDATE="NEED_UPDATE";//需要更新版本

    //成员变量
    public int login_status=-1;
    public String token="";
    public String im_token="";
    public String app_setup_time="";
    public String last_open_time="";
    /**
     * Starts as the literal 1.2.1 until another value is assigned.
     */
    public String new_version="1.2.1";
    public int need_update=0;
}
