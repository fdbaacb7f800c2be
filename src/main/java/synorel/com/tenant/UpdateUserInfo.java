/*
 * Edits one user profile field, chosen by the "TYPE" intent extra, or shows the user's QR code.
 * Init loads the locally stored user through DB.User, sets the title and prefills the text box for
 * that type. Save writes the edited value into the in-memory Model.User, logs the operation and
 * sends the profile to the server through UserService. When the server answers with RESULT
 * "SUCCESS", the local record is updated and the screen closes.
 */
package synorel.com.tenant;

import Common.Tools_2;

import DB.User;

import Server.WebService.CallBack.UpdateUserCallBack;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpdateUserInfo extends Activity implements UpdateUserCallBack{

    private LinearLayout actionbar_back, ll_text, ll_QRCode;
    private Button btn_save;
    private TextView tv_title;
    private EditText et_text;
    private ImageView iv_qrcode;

    private OnclickListenner onclickListenner;
    /**
     * type is read once in Init and compared again in the save handler, so both places must use
     * the same literal values.
     */
    private String type;
    /**
     * dal_user is the local store. user is the snapshot it returned, which the save handler
     * changes and which is written back only after the server confirms.
     */
    private User dal_user;
    private Model.User user;
    private UserService userService;
    private Tools_2 tools;
    private ProgressDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        Init();
    }

    private void Init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        btn_save = (Button)findViewById(R.id.btn_save);
        et_text = (EditText)findViewById(R.id.et_text);
        ll_text = (LinearLayout)findViewById(R.id.ll_text);
        ll_QRCode = (LinearLayout)findViewById(R.id.ll_QRCode);
        iv_qrcode = (ImageView)findViewById(R.id.iv_qrcode);

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        btn_save.setOnClickListener(onclickListenner);
        dal_user = new User(this);
        user = dal_user.GetUser();
        tools = new Tools_2();
        userService = new UserService();
        // getStringExtra returns null when the extra is absent, and the type.equals calls below
        // would then throw, so callers must always pass TYPE.
        type = getIntent().getStringExtra("TYPE");
        // Only the QR view turns this off, because it has no text input to type into.
        boolean softkey = true;
        if(type.equals("NICKNAME")){
            tv_title.setText("更改昵称");
            et_text.setText(user.nick_name);
        }else if(type.equals("SIGNATURE")){
            tv_title.setText("更改个性签名");
            et_text.setText(user.signature);
        }else if(type.equals("PASSWORD")){
            tv_title.setText("更改密码");
        }else if(type.equals("PHONE")){
            tv_title.setText("更改手机号码");
            et_text.setText(user.phone_number);
        }else if(type.equals("QR")){
            tv_title.setText("二维码");
            btn_save.setVisibility(View.GONE);
            ll_text.setVisibility(View.GONE);
            ll_QRCode.setVisibility(View.VISIBLE);
            // The QR bitmap encodes user.user_id through Tools_2.CreateQRCode.
            iv_qrcode.setImageBitmap(Tools_2.CreateQRCode(user.user_id));
            softkey = false;
        }
        // Moves the cursor to the end of the prefilled text. For PASSWORD and QR nothing is
        // prefilled, so the cursor position is 0.
        et_text.setSelection(et_text.getText().toString().length());
        if(softkey){
            Tools_2.softkey(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUpdateUserSuccess(String data) {
        loadDialog.dismiss();
        // JsonHelp.Json pulls the RESULT field out of the reply. The local copy is saved only when
        // that field equals "SUCCESS", so a rejected update leaves the stored user unchanged, even
        // though the in-memory user already holds the new value.
        if(JsonHelp.Json(data, "RESULT").equals("SUCCESS")){
            dal_user.UpdateUser(user);
            finish();
        }else{
            Tools_2.Toast_S(this, "请求服务器失败,请重启房东利器再试.");
        }
    }

    @Override
    public void onUpdateUserFailure(String message) {
        if(loadDialog != null){
            loadDialog.dismiss();
        }
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    private void UpdateUser(){
        if(!tools.NetWork()){
            Tools_2.Toast_S(this, "当前无网络连接.");
        }else{
            loadDialog = ProgressDialog.show(this, "更新中", "正在请求服务器,请稍后");
            // The nickname, signature and address are sent together on every save, whichever one
            // was edited.
            userService.UpdateUserInfo(user.user_id, user.nick_name, user.signature, user.address, this);
        }
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;
                case R.id.btn_save:
                    if(type.equals("NICKNAME")){
                        String nickname = et_text.getText().toString();
                        // An empty nickname is rejected before anything is changed or sent. The
                        // signature branch accepts an empty value.
                        if(nickname.equals("")){
                            Tools_2.Toast_S(UpdateUserInfo.this, "昵称不能为空.");
                            return;
                        }
                        user.nick_name = nickname;
                        userService.AddOperation("修改个人资料","修改昵称");
                    }else if(type.equals("SIGNATURE")){
                        user.signature = et_text.getText().toString();
                        userService.AddOperation("修改个人资料","修改个性签名");
                    }else if(type.equals("PASSWORD")){
                        //修改密码
                    }
                    // Runs after whichever branch matched, so the request always carries the
                    // current values of all three fields.
                    UpdateUser();
                    break;
            }
        }
    }
}
