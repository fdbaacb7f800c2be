/*
 * Shows the "me" tab, binding nickname, signature and rounded avatar from the local user row only
 * when the system row's login_status is 1. The login item opens the user info screen when logged
 * in and the login screen otherwise, with the state checked at click time. BindUser runs in
 * onCreate and again in onRestart, so returning from a login or profile edit shows fresh data.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import Tools.ImageHelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.userLogin.UserLogin;

public class Me extends Activity {

    private LinearLayout ll_item_login;
    private LinearLayout ll_item_set;
    private LinearLayout ll_item_notice;
    private TextView tv_nickName;
    private TextView tv_signature;
    private ImageView iv_user_icon;
    private DB.System dal_system;
    private User dal_user;
    private OnclickListenner onclickListenner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        Init();
        BindUser();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart fires when the activity comes back from being stopped, for example after a
        // login screen closes, so the header is read again from the database.
        BindUser();
    }

    private void Init() {
        // Registration lets ActivityControl.RemoveAll, called after a successful login, close this
        // screen too.
        ActivityControl.Add("Me", this);
        ll_item_login = (LinearLayout) findViewById(R.id.ll_item_login);
        ll_item_set = (LinearLayout) findViewById(R.id.ll_item_set);
        ll_item_notice = (LinearLayout) findViewById(R.id.ll_item_notice);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        onclickListenner = new OnclickListenner();
        ll_item_login.setOnClickListener(onclickListenner);
        ll_item_set.setOnClickListener(onclickListenner);
        ll_item_notice.setOnClickListener(onclickListenner);
        dal_system = new DB.System(this);
        dal_user = new User(this);
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_item_login:
                    // login_status is read from the database on every click, not cached, so a
                    // login finished elsewhere takes effect at once.
                    if (dal_system.GetSystem().login_status == 1) {
                        Intent to_userinfo = new Intent(Me.this, UserInfo.class);
                        startActivity(to_userinfo);
                    } else {
                        Intent to_login = new Intent(Me.this, UserLogin.class);
                        startActivity(to_login);
                    }
                    break;
                case R.id.ll_item_set:
                    Intent to_System_Set = new Intent(Me.this, SystemSet.class);
                    startActivity(to_System_Set);
                    break;
                case R.id.ll_item_notice:
                    Intent to_System_Notice = new Intent(Me.this, SystemNoticePage.class);
                    startActivity(to_System_Notice);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When login_status is not 1, nothing is set, and the views keep whatever they showed before.
     */
    private void BindUser() {
        if (dal_system.GetSystem().login_status == 1) {
            Model.User user = dal_user.GetUser();
            // A nickname over 12 characters keeps its first 12 and gets "...", so 14 characters
            // become 15 shown.
            if (user.nick_name.length() > 12) {
                user.nick_name = user.nick_name.substring(0, 12) + "...";
            }
            tv_nickName.setText(user.nick_name);
            // Signatures are cut only above 15 characters, but then to 12. A 16-character
            // signature shows 12 plus "...", while a 15-character one is shown in full.
            if (user.signature.length() > 15) {
                user.signature = user.signature.substring(0, 12) + "...";
            }
            tv_signature.setText(user.signature);
            // An empty icon string leaves the layout's default image. Otherwise the stored string
            // is decoded to a bitmap and rounded with radius 25.
            if (!user.icon.equals("")) {
                iv_user_icon.setImageBitmap( Tools_2.ToRoundCorner(ImageHelp.String2Bitmap(user.icon),25));
            }
        }
    }


}
