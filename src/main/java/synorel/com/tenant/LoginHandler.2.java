package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
import Common.Tools_2;

import Model.User;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handler that stores a login reply (what == 1 with the JSON in obj) into the local user and
 * system tables, then opens Index.
 */
class LoginHandler extends Handler {
  final LoginList loginList;

  LoginHandler(LoginList loginList) {
    this.loginList = loginList;
  }

  @Override
  public void handleMessage(Message msg) {
    // Dismisses unconditionally, so loginList.loginDialog must already be set before any message
    // arrives.
    loginList.loginDialog.dismiss();
    if (msg.what == 1) {
      String return_value = msg.obj.toString();
      String result = Tools_2.Json(return_value, "RESULT");
      if (result.equals("SUCCESS")) {
        String userid = Tools_2.Json(return_value, "UserId");
        String UserCode = Tools_2.Json(return_value, "UserCode");
        String PhoneNumber = Tools_2.Json(return_value, "PhoneNumber");
        String Email = Tools_2.Json(return_value, "Email");
        String QQ = Tools_2.Json(return_value, "QQ");
        String CreateTime = Tools_2.Json(return_value, "CreateTime");
        String NickName = Tools_2.Json(return_value, "NickName");
        String Status = Tools_2.Json(return_value, "Status");
        String RegisterPath = Tools_2.Json(return_value, "RegisterPath");
        String Signature = Tools_2.Json(return_value, "Signature");
        String Address = Tools_2.Json(return_value, "Address");
        String IconUpdateTime = Tools_2.Json(return_value, "IconUpdateTime");
        String ICon = Tools_2.Json(return_value, "ICon");
        User dal_user = loginList.getDalUser().GetUser();
        dal_user.user_id = userid;
        dal_user.user_code = UserCode;
        dal_user.phone_number = PhoneNumber;
        dal_user.email = Email;
        dal_user.qq = QQ;
        dal_user.nick_name = NickName;
        // Integer.parseInt throws on a missing or non-numeric Status or RegisterPath.
        dal_user.status = Integer.parseInt(Status);
        dal_user.register_path = Integer.parseInt(RegisterPath);
        dal_user.signature = Signature;
        dal_user.address = Address;
        dal_user.icon = ICon;
        dal_user.password = "Y";
        Model.System system = loginList.dal_system.GetSystem();
        system.login_status = 1;
        // The system row is written before the user row, so a failed user update leaves
        // login_status at 1.
        if (loginList.dal_system.UpdateSystem(system) == 1) {
          if (loginList.getDalUser().UpdateUser(dal_user) == 1) {

            //SDK ->信鸽推送
            PublicMethod publicMethod = new PublicMethod(loginList.getApplicationContext());
            publicMethod.XG_Register();
            loginList.getLandLordService().GetBindLandLord(true, false);
            loginList.getLandLordService().GetNoticeListByTenantId();
            loginList.getLandLordService().GetBillByTenantIdAndBillId();
            // Closes the tracked activities so back does not lead to the login screens.
            ActivityControl.RemoveAll();
            Intent to_me = new Intent(loginList, Index.class);
            to_me.putExtra("TabIndex", 1);
            loginList.startActivity(to_me);
          } else {
            Tools_2.Toast_S(loginList, "登陆时发生异常,请重启租客利器再试.");
          }
        } else {
          Tools_2.Toast_S(loginList, "登陆时发生异常,请重启租客利器再试.");
        }

      } else if (result.equals("NOTFOUND")){
        Tools_2.Toast_S(loginList, "访问服务器异常,请稍后再试");
      } else {
        Tools_2.Toast_S(loginList, "访问服务器异常,请稍后再试");
      }
    } else {
      Tools_2.Toast_S(loginList, "访问服务器失败,请检查您的网络设置.");
    }
  }
}
