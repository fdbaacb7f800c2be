/*
 * Handles the message that carries the reply to a user-profile request for Phone_Fast_Login. It
 * does the same work as that activity's onGetUserSuccess, but reaches the activity's data helpers
 * and flags through its static accessors. A message with what == 1 carries the response text in
 * obj, and its RESULT field decides between saving the profile and showing an error toast. On
 * success the profile is copied into the stored user and the login status is set. Push
 * registration and the landlord data requests run, and the next screen opens, only when both local
 * writes report 1.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
import Common.Tools_2;

import Model.User;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class LoginResultHandler extends Handler {

    /**
     * Owning activity; its loginDialog is expected to be showing when a message arrives, because
     * handleMessage dismisses it before anything else.
     */
    final Phone_Fast_Login activity;

    LoginResultHandler(Phone_Fast_Login activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        //取消进度条
        activity.loginDialog.dismiss();
        // Any what other than 1 is treated as a network failure, whatever obj holds.
        if (msg.what == 1) {
            String return_value = msg.obj.toString();
            String result = Tools_2.Json(return_value, "RESULT");
            if (result.equals("SUCCESS")) {
                String userid = Tools_2.Json(return_value, "UserId");
                String UserCode = Tools_2.Json(return_value, "UserCode");
                String PhoneNumber = Tools_2.Json(return_value, "PhoneNumber");
                String Email = Tools_2.Json(return_value, "Email");
                String QQ = Tools_2.Json(return_value, "QQ");
                Tools_2.Json(return_value, "CreateTime");
                String NickName = Tools_2.Json(return_value, "NickName");
                String Status = Tools_2.Json(return_value, "Status");
                String RegisterPath = Tools_2.Json(return_value, "RegisterPath");
                String Signature = Tools_2.Json(return_value, "Signature");
                String Address = Tools_2.Json(return_value, "Address");
                Tools_2.Json(return_value, "IconUpdateTime");
                String ICon = Tools_2.Json(return_value, "ICon");

                User user = Phone_Fast_Login.getUserDal(activity).GetUser();

                user.user_id = userid;
                user.user_code = UserCode;
                user.phone_number = PhoneNumber;
                user.email = Email;
                user.qq = QQ;
                user.nick_name = NickName;
                // Status and RegisterPath must be integer text; Integer.parseInt throws
                // NumberFormatException otherwise, after the dialog has already been dismissed.
                user.status = Integer.parseInt(Status);
                user.register_path = Integer.parseInt(RegisterPath);
                user.signature = Signature;
                user.address = Address;
                user.icon = ICon;
                user.password = "";//登录成功后清空登录密码

                Model.System system = Phone_Fast_Login.getSystemDal(activity).GetSystem();
                system.login_status = 1;
                // The system row is written first, and && skips the user update when that write
                // does not return 1; either failure lands in the restart toast below.
                if (Phone_Fast_Login.getSystemDal(activity).UpdateSystem(system) == 1 && Phone_Fast_Login.getUserDal(activity).UpdateUser(user) == 1) {

                    PublicMethod publicMethod = new PublicMethod(activity.getApplicationContext());
                    publicMethod.XG_Register();

                    //获取绑定审核通过的房东
                    Phone_Fast_Login.getLandLordService(activity).GetBindLandLord(true, false);
                    Phone_Fast_Login.getLandLordService(activity).GetNoticeListByTenantId();
                    Phone_Fast_Login.getLandLordService(activity).GetBillByTenantIdAndBillId();

                    ActivityControl.RemoveAll();

                    //跳转到首页,,或者重设密码界面
                    if (Phone_Fast_Login.getReSetPassword(activity).equals("Y")) {
                        // The flag is set by onVerificationSuccess from the verification reply:
                        // "Y" opens Set_Password with Update "N", and any other value opens Index
                        // on tab 1.
                        Intent to_set_password = new Intent(activity, Set_Password.class);
                        to_set_password.putExtra("Update", "N");
                        activity.startActivity(to_set_password);
                    } else {
                        Intent to_me = new Intent(activity, Index.class);
                        to_me.putExtra("TabIndex", 1);
                        activity.startActivity(to_me);
                    }
                } else {
                    Tools_2.Toast_S(activity, "登陆时发生异常,请重启租客利器再试.");
                }
            } else if (result.equals("NOTFOUND")) {
                Tools_2.Toast_S(activity, "访问服务器异常,请稍后再试");
            } else {
                Tools_2.Toast_S(activity, "访问服务器异常,请稍后再试");
            }
        } else {
            Tools_2.Toast_S(activity, "访问服务器失败,请检查您的网络设置.");
        }
    }
}
