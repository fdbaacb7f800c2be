/*
 * Serializable record for one chat message, with column key strings and small integer codes for
 * direction, send state, content kind and session kind. The int code fields each start at -10, a
 * value that matches none of the defined codes, so an unset field can be told apart from a real
 * one.
 */
package Model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class ChatMessage implements Serializable {

    public static  final  String TABLE_NAME="CHATMESSAGE";
    public static  final  String COLUMN_ID="ID";
    public static  final  String COLUMN_IDENTITY="IDENTITY";
    public static  final  String COLUMN_SENDER_ID="SENDER_ID";
    public static  final  String COLUMN_RECEIVER_ID="RECEIVER_ID";
    public static  final  String COLUMN_MESSAGE_TYPE="MESSAGE_TYPE";
    public static  final  String COLUMN_CONTENT_TYPE="CONTENT_TYPE";
    public static  final  String COLUMN_SEND_STATUS="SEND_STATUS";
    public static  final  String COLUMN_TEXT="TEXT_CONTENT";
    public static  final  String COLUMN_THUMBNAIL_PICTURE="THUMBNAIL_PICTURE";
    public static  final  String COLUMN_PICTURE="PICTURE";
    public static  final  String COLUMN_VOICE="VOICE";
    public static  final  String COLUMN_VIDEO="VIDEO";
    public static  final  String COLUMN_SESSIONID="SESSIONID";
    public static  final  String COLUMN_SESSION_TYPE="SESSION_TYPE";
    public static  final  String COLUMN_CREATE_TIME="CREATE_TIME";

    public static final  int FromType_Send=1;
    public static final  int FromType_Receive=2;

    public static final  int SendType_Sending=1;
    public static final  int SendType_Success=2;
    public static final  int SendType_Error=-1;

    public static final  int ContentType_Text=1;
    public static final  int ContentType_LongText=2;
    public static final  int ContentType_Picture=3;
    public static final  int ContentType_Voice=4;
    public static final  int ContentType_Video=5;

    public static final  int SessionType_TSL=1;
    public static final  int SessionType_TST=2;

    /**
     * id starts at 0 on every new object; identity, not id, is what differs between freshly built
     * messages.
     */
    public int id=0;//primarykey
    /**
     * Each instance gets its own random UUID string at construction.
     */
    public String identity= UUID.randomUUID().toString();
    public String senderId="";
    public String receiverId="";
    public int messageType=-10;//send or receive
    public int contentType=-10;//text picture voice video
    public int sendStatus=-10;//sending success error
    public String text="";
    public String thumbnailPicture="";
    public String picture="";
    public String voice="";
    public String video="";
    public int sessionId=0;
    public int sessionType=-10;//TSL or TST
    /**
     * Set to the moment of construction.
     */
    public Date createTime=new Date();
    /**
     * Has no default, so it is null until assigned, unlike the other String fields, which start
     * empty.
     */
    public String displayTime;
}
