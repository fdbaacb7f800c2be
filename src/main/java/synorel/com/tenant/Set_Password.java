/*
 * Lets a logged-in user set or change the login password. Init registers this activity with
 * ActivityControl as "Set_Password" and reads the Update extra; "Y" shows the back bar and a
 * set-new-password title. If the stored login status is not 1, Init closes this screen and opens
 * UserLogin instead. SetPassword checks that both fields match and are not empty, hashes the text
 * with Tools_2.MD5 and sends it. On success the local user's password field becomes the flag "Y".
 * The Update value then picks which screens to remove, or whether to go back to Index.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import Server.WebService.CallBack.UpdatePasswordCallBack;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.userLogin.UserLogin;

/**
 * 个人中心--设置(修改)登陆密码.
 */

public class Set_Password extends Activity implements UpdatePasswordCallBack
{
    private Button btn_Set_Password;
    private EditText et_password;
    private EditText et_confrim_password;
    private OnclickListenner onclickListenner;
    private TextView action_bar_title;
    private LinearLayout actionbar_back;
    private UserService userService;
    private ProgressDialog passwordDialog;
    /**
     * Read from the Update intent extra. Init and the success callback both call equals on it, so
     * callers must supply it.
     */
    private String update;
    private User user_dal;
    private DB.System system_dal;
    private Tools_2 tools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set__password);

        Init();
    }

    /*
    初始化控件.
     */
    private void Init() {

        // Registered under the key that the later Remove("Set_Password") calls use.
        ActivityControl.Add("Set_Password", this);
        btn_Set_Password = (Button) findViewById(R.id.btn_Set_Password);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confrim_password = (EditText) findViewById(R.id.et_confrim_password);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        userService = new UserService();
        tools = new Tools_2();
        system_dal = new DB.System(this);
        user_dal = new User(this);

        update = this.getIntent().getStringExtra("Update");

        if (update.equals("Y"))//处于设置密码的状态.
        {
            actionbar_back.setVisibility(View.VISIBLE);
            action_bar_title.setText("设置新密码");
        }

        onclickListenner = new OnclickListenner();
        btn_Set_Password.setOnClickListener(onclickListenner);
        actionbar_back.setOnClickListener(onclickListenner);

        // Any login status other than 1 closes this screen and opens the login page.
        if (system_dal.GetSystem().login_status!=1) {
            finish();
            Intent to_login =new Intent(this, UserLogin.class);
            startActivity(to_login);
        }
        else
        {
            // Without a network Init only shows a toast and leaves the screen usable; SetPassword
            // checks the network again.
            if (!tools.NetWork())
            {
                Tools_2.Toast_S(this,"当前无网络连接.");
            }
            Tools_2.softkey(this);

        }
    }

    private Handler set_password_handler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    //设置密码或修改密码.
    private void SetPassword() {

        if (!tools.NetWork())
        {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }
        else
        {
            String password = et_password.getText().toString();
            String confrim_password = et_confrim_password.getText().toString();
            // Only an empty password is rejected; no minimum length is enforced.
            if (password.length() <= 0) {
                //登陆密码不能为空.
                Tools_2.Toast_S(this, "请输入登陆密码");
            }
            else if (!password.equals(confrim_password))
            {
                Tools_2.Toast_S(this, "两次输入的密码不一致,请重新输入.");
            }
            else{
                String userId = user_dal.GetUser().user_id;
                // The value from Tools_2.MD5 replaces the typed text, so only the hash is sent.
                password = Tools_2.MD5(password);
                userService.AddOperation("修改个人资料","修改密码");
                // The dialog exists only once a request is sent; both callbacks dismiss it.
                passwordDialog = ProgressDialog.show(this, "处理中", "处理中,请稍后...");
                userService.UpdatePassword(userId, password, this);
            }
        }
    }

    @Override
    public void onUpdatePasswordSuccess(String data) {
        passwordDialog.dismiss();
        if (JsonHelp.Json(data, "RESULT").equals("SUCCESS")) {
            //设置成功,角标置为Y
            Model.User user_dal_new = user_dal.GetUser();
            // The stored value is the flag "Y", not the password itself.
            user_dal_new.password = "Y";
            user_dal.UpdateUser(user_dal_new);

            // In update mode, both the confirm screen and this screen are removed from
            // ActivityControl.
            if (update.equals("Y")) {
                ActivityControl.Remove("Confirm_Password");
                ActivityControl.Remove("Set_Password");
            } else {
                // Otherwise every registered activity is cleared and Index opens with TabIndex 2.
                ActivityControl.RemoveAll();
                Intent to_me = new Intent(this,Index.class);
                to_me.putExtra("TabIndex",2);
                startActivity(to_me);
            }
        } else {
            // A non-SUCCESS result leaves the local user unchanged and keeps the screen open.
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试.");
        }
    }

    @Override
    public void onUpdatePasswordFailure(String message) {
        passwordDialog.dismiss();
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }


    /*
    事件处理
     */
    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_Set_Password:
                    SetPassword();
                    break;
                case R.id.actionbar_back:
                    // Back goes through ActivityControl.Remove with the same key that Init
                    // registered.
                    ActivityControl.Remove("Set_Password");
                    break;
            }
        }
    }

}
