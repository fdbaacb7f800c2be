package synorel.com.tenant;

import Common.Tools_2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Handler form of the icon-upload result. what 1 carries the server's reply in obj; any other
 * value is treated as a network failure. The progress dialog is dismissed in both cases.
 */
class UserInfo$2 extends Handler
{

    UserInfo$2(UserInfo userinfo)
    {
        super();
        userInfo = userinfo;
    }

    @Override
    public void handleMessage(Message msg)
    {
        UserInfo.access$400(userInfo).dismiss();
        if(msg.what == 1)
        {
            String return_value = msg.obj.toString();
            // Only RESULT SUCCESS updates the stored icon and its update time.
            if(Tools_2.Json(return_value, "RESULT").equals("SUCCESS"))
            {
                String iconUpdateTime = Tools_2.Json(return_value, "IconUpdateTime");
                userInfo.user.icon = UserInfo.access$500(userInfo);
                userInfo.user.icon_updatetime = iconUpdateTime;
                if(UserInfo.access$600(userInfo).UpdateUser(userInfo.user) > 0)
                {
                    // The scaled bitmap is recycled unused. The view shows a rounded copy of the
                    // full bitmap, and that bitmap is recycled afterwards.
                    Bitmap newBitmap = Tools_2.zoomBitmap(UserInfo.access$700(userInfo), UserInfo.access$700(userInfo).getWidth() / 6, UserInfo.access$700(userInfo).getHeight() / 6);
                    UserInfo.access$800(userInfo).setImageBitmap(Tools_2.ToRoundCorner(UserInfo.access$700(userInfo)));
                    UserInfo.access$700(userInfo).recycle();
                    newBitmap.recycle();
                    Tools_2.Toast_S(userInfo, "\u66F4\u65B0\u6210\u529F");
                } else
                {
                    Tools_2.Toast_S(userInfo, "\u66F4\u65B0\u5934\u50CF\u5931\u8D25,\u8BF7\u91CD\u542F\u79DF\u5BA2\u5229\u5668\u518D\u8BD5.");
                }
            } else
            {
                Tools_2.Toast_S(userInfo, "\u8BF7\u6C42\u670D\u52A1\u5668\u5931\u8D25,\u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC\u8BBE\u7F6E.");
            }
        } else
        {
            Tools_2.Toast_S(userInfo, "\u8BBF\u95EE\u670D\u52A1\u5668\u5931\u8D25,\u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC\u8BBE\u7F6E.");
        }
    }

    final UserInfo userInfo;
}
