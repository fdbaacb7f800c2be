/*
 * Handles a profile reply delivered as a Message to Email_Forget_Password, following the same
 * steps as that activity's onGetUserSuccess. A message whose what is 1 carries the JSON reply in
 * obj; its fields are copied into the stored user, login_status is set to 1, and when both records
 * save, follow-up requests run, all tracked screens close and Set_Password opens. Any other what
 * value counts as a failure.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
import Common.Tools_2;

import Model.User;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class GetUserHandler extends Handler
{
    /**
     * Reads the activity's package-visible fields loginDialog, user_dal, system_dal and
     * landLordService, so the activity must have run Init first.
     */
    final Email_Forget_Password activity;
    GetUserHandler(Email_Forget_Password activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {

        if(msg.what == 1)
        {
            activity.loginDialog.dismiss();
            // Success messages must carry a non-null obj, since toString is called on it.
            String return_value = msg.obj.toString();
            String result = Tools_2.Json(return_value, "RESULT");

            if(result.equals("SUCCESS"))
            {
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

                User user = activity.user_dal.GetUser();
                user.user_id = userid;
                user.user_code = UserCode;
                user.phone_number = PhoneNumber;
                user.email = Email;
                user.qq = QQ;
                user.nick_name = NickName;
                user.status = Integer.parseInt(Status);
                user.register_path = Integer.parseInt(RegisterPath);
                user.signature = Signature;
                user.address = Address;
                user.icon = ICon;

                Model.System system = activity.system_dal.GetSystem();
                system.login_status = 1;

                // Same rule as the activity: UpdateUser runs only when UpdateSystem returned 1,
                // and any other result shows the error toast.
                if(activity.system_dal.UpdateSystem(system) == 1 && activity.user_dal.UpdateUser(user) == 1)
                {
                    // Calls XG_Register through PublicMethod, where onGetUserSuccess uses MyXG.
                    PublicMethod XG = new PublicMethod(activity.getApplicationContext());
                    XG.XG_Register();

                    // 拉取数据
                    activity.landLordService.GetBindLandLord(true, false);
                    activity.landLordService.GetNoticeListByTenantId();
                    activity.landLordService.GetBillByTenantIdAndBillId();

                    //  去设置密码页面
                    ActivityControl.RemoveAll();

                    Intent to_set_password = new Intent(activity, Set_Password.class);
                    to_set_password.putExtra("Update", "N");
                    activity.startActivity(to_set_password);
                }else
                {
                    Tools_2.Toast_S(activity, "校验时发生异常,请重启租客利器再试.");
                }
            }else if(result.equals("NOTFOUND"))
            {
                Tools_2.Toast_S(activity, "访问服务器异常,请稍后再试");
            }else
            {
                Tools_2.Toast_S(activity, "访问服务器异常,请稍后再试");
            }
        }else
        {
            // Any what other than 1 closes the dialog and shows the network failure toast.
            activity.loginDialog.dismiss();
            Tools_2.Toast_S(activity, "访问服务器失败,请检查您的网络设置.");
        }
    }
}
