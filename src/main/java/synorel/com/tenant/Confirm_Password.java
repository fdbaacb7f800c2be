/*
 * Checks the user's current password before a password change. The typed password is MD5-hashed
 * and sent to UserService.VerifyPWD while a progress dialog is shown, and the callbacks close the
 * dialog. A RESULT of "SUCCESS" opens Set_Password with the extra Update set to "Y"; any other
 * reply or a failed request shows a toast. The activity registers itself in ActivityControl as
 * "Confirm_Password", and the back button removes it through the same key.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import Server.WebService.CallBack.VerifyPWDCallBack;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 验证原始密码
 *
 */
public class Confirm_Password extends Activity implements VerifyPWDCallBack {
    private EditText et_password;
    private LinearLayout actionbar_back;
    private OnclickListenner onclickListenner;
    private Model.User user;
    private DB.User dal_user;
    private Tools_2 tools;
    private UserService userService;
    private Button btn_Next;
    private ProgressDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm__password);

        Init();
    }

    /**
     * 界面初始化
     */
    private void Init() {
        // The key registered here is the one the back button later passes to
        // ActivityControl.Remove.
        ActivityControl.Add("Confirm_Password",this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_Next = (Button) findViewById(R.id.btn_Next);

        userService = new UserService();
        dal_user = new User(this);
        user = dal_user.GetUser();
        tools = new Tools_2();

        onclickListenner = new OnclickListenner();

        btn_Next.setOnClickListener(onclickListenner);
        actionbar_back.setOnClickListener(onclickListenner);
        Tools_2.softkey(this);
    }

    @Override
    public void onVerifyPWDSuccess(String data) {
        // Verify always creates the dialog before the request, so it exists when this reply
        // arrives.
        loadDialog.dismiss();
        if(JsonHelp.Json(data,"RESULT").equals("SUCCESS")){

            Intent intent = new Intent(Confirm_Password.this,Set_Password.class);
            // Set_Password receives Update set to "Y".
            intent.putExtra("Update","Y");
            startActivity(intent);
        }else{
            Tools_2.Toast_S(this,"原密码错误,请重新输入.");
        }
    }

    @Override
    public void onVerifyPWDFailure(String message) {
        // Guards the case where the dialog was never created.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }

    /**
     * 事件处理
     *
     */
    private class OnclickListenner implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_Next:
                    Verify();
                    break;
                case R.id.actionbar_back:
                    ActivityControl.Remove("Confirm_Password");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 验证
     */
    private void Verify(){
        if(!tools.NetWork()){
            Tools_2.Toast_S(this,"当前无网络连接.");
        }else{
            String password = et_password.getText().toString();
            // Length is taken before any trim, so a password of only spaces still passes this
            // check.
            if(password.length() <= 0){
                Tools_2.Toast_S(this, "请输入原密码");
            }else{
                // Only the MD5 hash is sent to the server, never the typed text.
                password = Tools_2.MD5(password);
                loadDialog = ProgressDialog.show(Confirm_Password.this,"验证中","正在验证原密码,请稍后.");
                userService.VerifyPWD(user.user_id,password,this);
            }
        }
    }
}
