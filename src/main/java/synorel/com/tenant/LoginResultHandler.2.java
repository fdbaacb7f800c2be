package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
import Common.Tools_2;

import Model.User;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class LoginResultHandler extends Handler {
    final Phone_Pwd_Login owner;

    LoginResultHandler(Phone_Pwd_Login owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.getLoginDialog().dismiss();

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

                User user_md = owner.getUserDal().GetUser();

                user_md.user_id = userid;
                user_md.user_code = UserCode;
                user_md.phone_number = PhoneNumber;
                user_md.email = Email;
                user_md.qq = QQ;
                user_md.nick_name = NickName;
                user_md.status = Integer.parseInt(Status);
                user_md.register_path = Integer.parseInt(RegisterPath);
                user_md.signature = Signature;
                user_md.address = Address;
                user_md.icon = ICon;
                user_md.password = "Y";

                Model.System system_md = owner.getSystemDal().GetSystem();
                system_md.login_status = 1;

                if (owner.getSystemDal().UpdateSystem(system_md) == 1
                        && owner.getUserDal().UpdateUser(user_md) == 1) {

                    //注册信鸽.
                    PublicMethod publicMethod = new PublicMethod(owner.getApplicationContext());
                    publicMethod.XG_Register();

                    //获取业主绑定信息.
                    owner.getLandLordService().GetBindLandLord(true, false);

                    //获取通知.
                    owner.getLandLordService().GetNoticeListByTenantId();

                    //获取账单信息.
                    owner.getLandLordService().GetBillByTenantIdAndBillId();

                    //关闭活动.
                    ActivityControl.RemoveAll();

                    //跳转至首页.
                    Intent to_me = new Intent(owner, Index.class);

                    //选中下标为1的页面.
                    to_me.putExtra("TabIndex", 1);

                    owner.startActivity(to_me);

                } else {
                    Tools_2.Toast_S(owner, "登陆时发生异常,请重启租客利器再试.");
                }

            } else if (result.equals("NOTFOUND")) {

                Tools_2.Toast_S(owner, "访问服务器异常,请稍后再试");

            } else {

                Tools_2.Toast_S(owner, "访问服务器异常,请稍后再试");
            }
        } else {

            Tools_2.Toast_S(owner, "访问服务器失败,请检查您的网络设置.");
        }
    }
}
