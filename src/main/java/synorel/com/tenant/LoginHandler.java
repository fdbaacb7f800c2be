/*
 * Handles a login result delivered as a Message on behalf of an Email_Pwd_Login screen, repeating
 * the profile-saving steps of that screen's onGetUserSuccess. A what of 1 means obj holds the user
 * JSON; any other value is treated as a server access failure. It reaches the screen's dialog,
 * local User and System tables and LandLordService through package-private accessors. The screen
 * must have shown its login dialog before a message arrives, or the dismiss calls hit null.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
import Common.Tools_2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 登录结果处理类
 */
class LoginHandler extends Handler {

    /**
     * The screen whose dialog and tables are used and which starts Index.
     */
    final Email_Pwd_Login activity;

    /**
     * The implicit no-argument Handler constructor binds to the Looper of the constructing thread,
     * so this must be built on a thread that has one, such as the main thread.
     */
    LoginHandler(Email_Pwd_Login activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // Dismissed before anything is parsed, so every branch of this path ends with no
            // dialog showing.
            activity.getLoginDialog().dismiss();
            // obj must be non-null; its toString text is the JSON parsed below.
            String return_value = msg.obj.toString();
            String result = Tools_2.Json(return_value, "RESULT");
            String userid = "";
            String usercode = "";
            String phonenumber = "";
            String email = "";
            String qq = "";
            String nickname = "";
            String status = "";
            String registerpath = "";
            String signature = "";
            String address = "";
            String icon = "";
            // Only SUCCESS writes the local tables; NOTFOUND and any other result only show a
            // toast.
            if (result.equals("SUCCESS")) {
                userid = Tools_2.Json(return_value, "UserId");
                usercode = Tools_2.Json(return_value, "UserCode");
                phonenumber = Tools_2.Json(return_value, "PhoneNumber");
                email = Tools_2.Json(return_value, "Email");
                qq = Tools_2.Json(return_value, "QQ");
                Tools_2.Json(return_value, "CreateTime");
                nickname = Tools_2.Json(return_value, "NickName");
                status = Tools_2.Json(return_value, "Status");
                registerpath = Tools_2.Json(return_value, "RegisterPath");
                signature = Tools_2.Json(return_value, "Signature");
                address = Tools_2.Json(return_value, "Address");
                Tools_2.Json(return_value, "IconUpdateTime");
                icon = Tools_2.Json(return_value, "ICon");
                // ↓更新本地的User表和System表
                Model.User user = activity.getUserDal().GetUser();
                user.user_id = userid;
                user.user_code = usercode;
                user.phone_number = phonenumber;
                user.email = email;
                user.qq = qq;
                user.nick_name = nickname;
                // Status and RegisterPath must be integer text, otherwise Integer.parseInt throws
                // NumberFormatException.
                user.status = Integer.parseInt(status);
                user.register_path = Integer.parseInt(registerpath);
                user.signature = signature;
                user.address = address;
                user.icon = icon;
                // A fixed "Y" is stored in the password field, as the screen does.
                user.password = "Y";

                Model.System system = activity.getSystemDal().GetSystem();
                system.login_status = 1;
                // UpdateUser runs only if UpdateSystem returned 1, since && short-circuits; both
                // must return 1 to proceed.
                if (activity.getSystemDal().UpdateSystem(system) == 1
                        && activity.getUserDal().UpdateUser(user) == 1) {
                    // 登陆成功
                    // ↓向信鸽注册
                    PublicMethod p = new PublicMethod(activity.getApplicationContext());
                    // Registration goes through PublicMethod here, while the screen's callback
                    // uses MyXG.
                    p.XG_Register();

                    // ↓同步网络数据
                    // 1同步本地绑定
                    activity.getLandLordService().GetBindLandLord(true, false);
                    // 2同步通知
                    activity.getLandLordService().GetNoticeListByTenantId();
                    // 3同步账单
                    activity.getLandLordService().GetBillByTenantIdAndBillId();

                    //关闭在打开
                    ActivityControl.RemoveAll();

                    // After the three syncs and RemoveAll, Index opens on tab 1 from the handler's
                    // screen.
                    Intent to_me = new Intent(activity, Index.class);
                    to_me.putExtra("TabIndex", 1);
                    activity.startActivity(to_me);
                } else
                    Tools_2.Toast_S(activity,"登陆时发生异常,请重启租客利器再试.");
            } else if (result.equals("NOTFOUND")) {
                Tools_2.Toast_S(activity,"访问服务器异常,请稍后再试");
            } else {
                Tools_2.Toast_S(activity,"访问服务器异常,请稍后再试");
            }
        } else {
            // Any what other than 1 closes the dialog and reports a network failure.
            activity.getLoginDialog().dismiss();
            Tools_2.Toast_S(activity,"访问服务器失败,请检查您的网络设置.");
        }
    }
}
