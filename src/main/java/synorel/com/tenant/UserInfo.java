/*
 * Shows the signed-in user's profile, read from the local store through dal_user, and lets the
 * user edit it. Init finds the views, wires one shared click listener and creates the data-access
 * objects; BindUser then fills the views, and it runs again in onRestart so changes saved while on
 * the editor screens appear on return. Changing the icon is a chain: SetIcon starts a gallery pick
 * (request 1) or a camera shot (request 2); onActivityResult shrinks the image, saves it and
 * starts a crop (request 3); the crop result is Base64-encoded and uploaded, and
 * onUpdateIconSuccess stores it. The fields user, bmp, new_icon_str and loadDialog carry state
 * between these steps, and Logout wipes local data and returns to login.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import DB.AccountBook;
import DB.Bill;
import DB.LandLord;
import DB.Notice;
import DB.User;

import SDK.XG_PUSH.MyXG;

import Server.WebService.CallBack.UpdateIconCallBack;
import Server.WebService.UserService;

import Tools.ImageHelp;
import Tools.JsonHelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.userLogin.UserLogin;

import java.io.File;

/**
 * 用户资料
 *
 */
public class UserInfo extends Activity implements UpdateIconCallBack {
    /**
     * Tappable rows; Init gives each the shared OnclickListenner except ll_QR_code, which is
     * hidden and given no listener.
     */
    private LinearLayout actionbar_back, ll_icon, ll_nickname, ll_signature,
            ll_password, ll_address, ll_QR_code, ll_user_code, ll_logout;
    private TextView tv_nickName, tv_signature, tv_login_account, tv_usercode, tv_address, tv_Password;
    private ImageView iv_user_icon;
    private OnclickListenner onclickListenner;
    /**
     * Data-access objects over the local store, all created in Init with this activity as context;
     * Logout uses each of them to reset or delete cached data.
     */
    private User dal_user;
    private DB.System dal_system;
    private LandLord dal_landlord;
    private Notice dal_notice;
    private Bill dal_bill;
    private AccountBook dal_abook;
    private UserService userService;
    /**
     * Base64 text of the cropped icon, set just before the upload; onUpdateIconSuccess copies it
     * into user.icon, so it must hold the uploaded image when the reply arrives.
     */
    private String new_icon_str = "";
    /**
     * Created right before the icon upload and dismissed first thing in each upload callback,
     * which rely on it being set.
     */
    private ProgressDialog loadDialog;
    /**
     * Holds the picked or photographed bitmap, then the cropped one; the success callback draws
     * and recycles the cropped one.
     */
    private Bitmap bmp;
    /**
     * In-memory copy of the stored user, reloaded by BindUser; click handling, the upload and the
     * success callback read and change this copy.
     */
    Model.User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Init must run first so the views and dal_user exist when BindUser reads them.
        Init();
        BindUser();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the stored user so edits saved on the screens opened from here show on return.
        BindUser();
    }

    private void Init() {
        // Registers under the key "UserInfo"; the back button removes the screen with the same
        // key.
        ActivityControl.Add("UserInfo", this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
        ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
        ll_signature = (LinearLayout) findViewById(R.id.ll_signature);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_user_code = (LinearLayout) findViewById(R.id.ll_user_code);
        ll_QR_code = (LinearLayout) findViewById(R.id.ll_QR_code);
        ll_QR_code.setVisibility(View.GONE);
        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_Password = (TextView) findViewById(R.id.tv_Password);
        tv_login_account = (TextView) findViewById(R.id.tv_login_account);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_usercode = (TextView) findViewById(R.id.tv_usercode);
        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        ll_icon.setOnClickListener(onclickListenner);
        ll_nickname.setOnClickListener(onclickListenner);
        ll_signature.setOnClickListener(onclickListenner);
        ll_password.setOnClickListener(onclickListenner);
        ll_address.setOnClickListener(onclickListenner);
        ll_user_code.setOnClickListener(onclickListenner);
        ll_logout.setOnClickListener(onclickListenner);
        dal_user = new User(UserInfo.this);
        dal_system = new DB.System(UserInfo.this);
        dal_landlord = new LandLord(UserInfo.this);
        dal_notice = new Notice(UserInfo.this);
        dal_bill = new Bill(UserInfo.this);
        dal_abook = new AccountBook(UserInfo.this);
        userService = new UserService();

    }

    private void BindUser() {
        user = dal_user.GetUser();
        String tempName = user.nick_name;
        String tempSignature = user.signature;
        // Nick names over 12 characters are cut to the first 12 plus "...", e.g. a 20-character
        // name shows 12 characters and the ellipsis.
        if (tempName.length() > 12) {
            tempName = tempName.substring(0, 12) + "...";
        }
        tv_nickName.setText(tempName);

        // The cut applies only above 15 characters but keeps 12: a 16-character signature shows 12
        // characters plus "...", while one of 15 shows whole.
        if (tempSignature.length() > 15) {
            tempSignature = tempSignature.substring(0, 12) + "...";
        }
        tv_signature.setText(tempSignature);

        // Only whether a password exists is shown ("not set" or "set"); the password row's click
        // handler uses the same emptiness test.
        if (user.password.equals("")) {
            tv_Password.setText("未设置");
        } else {
            tv_Password.setText("已设置");
        }
        // register_path picks what the account line shows: 1 the phone number, 2 the email, 3 an
        // authorization notice with the password marked "not needed" and the password row's
        // listener removed so it opens nothing; any other value leaves both views unchanged.
        if (user.register_path == 1) {
            tv_login_account.setText(user.phone_number);
        } else if (user.register_path == 2) {
            tv_login_account.setText(user.email);
        } else if (user.register_path == 3) {
            tv_Password.setText("不需要");
            tv_login_account.setText("已获得QQ授权");
            ll_password.setOnClickListener(null);
        }
        tv_address.setText(user.address);
        tv_usercode.setText(user.user_code);
        // An empty icon string leaves the view's current image; otherwise ImageHelp turns the
        // stored string into a bitmap drawn with rounded corners (radius argument 25).
        if (!user.icon.equals("")) {
            iv_user_icon.setImageBitmap(Tools_2.ToRoundCorner(ImageHelp.String2Bitmap(user.icon), 25));
        }
    }

    /**
     * 更新头像失败
     */
    @Override
    public void onUpdateIconFailure(String message) {
        // Closes the progress dialog opened before the upload and shows a generic network failure
        // toast.
        loadDialog.dismiss();
        Tools_2.Toast_S(UserInfo.this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * 更新头像成功
     */
    @Override
    public void onUpdateIconSuccess(String data) {
        loadDialog.dismiss();
        // The reply is JSON whose RESULT field must equal SUCCESS; then IconUpdateTime and the
        // pending new_icon_str are written into user and saved.
        if (JsonHelp.Json(data, "RESULT").equals("SUCCESS")) {
            String iconUpdateTime = JsonHelp.Json(data, "IconUpdateTime");
            user.icon = new_icon_str;
            user.icon_updatetime = iconUpdateTime;
            // A count above 0 from UpdateUser counts as saved; only then is the cropped bmp drawn
            // as the new icon, so a failed save leaves the old image on screen.
            if (dal_user.UpdateUser(user) > 0) {
                Bitmap newBitmap = Tools_2.zoomBitmap(bmp, bmp.getWidth() / 6, bmp.getHeight() / 6);
                iv_user_icon.setImageBitmap(Tools_2.ToRoundCorner(bmp, 25));
                bmp.recycle();
                newBitmap.recycle();
                Tools_2.Toast_S(UserInfo.this, "更新成功");
            } else {
                Tools_2.Toast_S(UserInfo.this, "更新头像失败,请重启租客利器再试.");
            }
        } else {
            Tools_2.Toast_S(UserInfo.this, "请求服务器失败,请检查您的网络设置.");
        }
    }

    private void SetIcon() {
        // Item 0 is the gallery and any other index the camera; request codes 1 and 2 set here are
        // what onActivityResult branches on.
        CharSequence[] items = {"相册", "相机"};
        new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(items,
                new DialogInterface.OnClickListener() {
                    // 点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 调用相册功能
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
                        } else {
                            // 调用拍照功能
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its full image to icon_img.jpg at the external
                            // storage root, and request 2 decodes that same path, so the two names
                            // must match.
                            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "icon_img.jpg"));
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(openCameraIntent, 2);
                        }
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled pick, shot or crop ends here with a toast and no upload.
        if (resultCode != RESULT_OK) {
            Tools_2.Toast_L(UserInfo.this, "未选取图片.");
        } else {
            // Any exception in the three steps, such as getWidth on a null bitmap from
            // getBitmapFromUri, ends in a generic failure toast.
            try {
                if (requestCode == 1) {
                    Uri uri = data.getData();
                    bmp = getBitmapFromUri(uri);
                    //压缩图片后保存并裁剪
                    Bitmap newBitmap = Tools_2.zoomBitmap(bmp, bmp.getWidth() / 6, bmp.getHeight() / 6);
                    bmp.recycle();
                    Uri new_uri = Tools_2.SaveBitmapToSD(newBitmap);
                    Tools_2.StartImageAction(new_uri, 180, 180, 3, true, UserInfo.this);
                    newBitmap.recycle();
                } else if (requestCode == 2) {
                    // The camera result is read from the file named in SetIcon rather than from
                    // data, then handled like the gallery path.
                    bmp = BitmapFactory.decodeFile(Environment
                            .getExternalStorageDirectory()
                            + "/icon_img.jpg");
                    Bitmap newBitmap = Tools_2.zoomBitmap(bmp, bmp.getWidth() / 6, bmp.getHeight() / 6);
                    bmp.recycle();
                    Uri uri = Tools_2.SaveBitmapToSD(newBitmap);
                    Tools_2.StartImageAction(uri, 180, 180, 3, true, UserInfo.this);
                    newBitmap.recycle();
                } else if (requestCode == 3) {
                    // Logs the operation, shows the progress dialog, then starts the upload with
                    // this activity as callback; the reply lands in onUpdateIconSuccess or
                    // onUpdateIconFailure.
                    if (data != null) {
                        //获取裁剪后图片
                        bmp = Tools_2.saveCropAvator(data);
                        new_icon_str = ImageHelp.bitmapToBase64(bmp);
                        userService.AddOperation("修改个人资料", "修改头像");
                        loadDialog = ProgressDialog.show(this, "更新头像", "正在请求服务器,请稍后");
                        userService.UpdateICon(user.user_id, new_icon_str, UserInfo.this);
                    }
                }
            } catch (Exception e) {
                Tools_2.Toast_S(UserInfo.this, "更新头像发生异常,请稍后再试.");
            }
        }
    }

    /**
     * Returns null instead of throwing when the content resolver cannot load the URI, so callers
     * must expect null.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media
                    .getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;

    }

    /**
     * 点击事件
     */
    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back only removes this screen from ActivityControl by its key; the nickname,
            // signature, account and QR rows open UpdateUserInfo with a TYPE extra naming the
            // field to edit.
            switch (v.getId()) {
                //返回按钮
                case R.id.actionbar_back:
                    ActivityControl.Remove("UserInfo");
                    break;
                //头像设置
                case R.id.ll_icon:
                    SetIcon();
                    break;
                //昵称设置
                case R.id.ll_nickname:
                    Intent nickname_data = new Intent(UserInfo.this, UpdateUserInfo.class);
                    nickname_data.putExtra("TYPE", "NICKNAME");
                    startActivity(nickname_data);
                    break;
                //个性签名设置
                case R.id.ll_signature:
                    Intent signature_data = new Intent(UserInfo.this, UpdateUserInfo.class);
                    signature_data.putExtra("TYPE", "SIGNATURE");
                    startActivity(signature_data);
                    break;
                //登录密码设置
                case R.id.ll_password:
                    // With no stored password the user goes to Set_Password with Update=Y;
                    // otherwise Confirm_Password asks for the current one first.
                    if (user.password.length() <= 0) {
                        Intent password_data = new Intent(UserInfo.this, Set_Password.class);
                        password_data.putExtra("Update", "Y");
                        startActivity(password_data);
                    } else {
                        Intent password_data = new Intent(UserInfo.this, Confirm_Password.class);
                        startActivity(password_data);
                    }
                    break;
                //登录账号设置
                case R.id.ll_login_account:
                    Intent phone_data = new Intent(UserInfo.this, UpdateUserInfo.class);
                    phone_data.putExtra("TYPE", "PHONE");
                    startActivity(phone_data);
                    break;
                //地址设置
                case R.id.ll_address:
                    Intent address_data = new Intent(UserInfo.this, SetLocation.class);
                    startActivity(address_data);
                    break;
                //二维码设置
                case R.id.ll_QR_code:
                    Intent qr_data = new Intent(UserInfo.this, UpdateUserInfo.class);
                    qr_data.putExtra("TYPE", "QR");
                    startActivity(qr_data);
                    break;
                //退出登录
                case R.id.ll_logout:
                    Logout();
                    break;
            }
        }
    }

    /**
     * 退出登录
     */
    private void Logout() {
        // Logs the action, unregisters push through MyXG, marks the system record logged out
        // (login_status -1) with empty token and last open time, then clears cached data and opens
        // the login screen.
        userService.AddOperation("退出登录", "退出登录");
        MyXG xg = new MyXG(getApplicationContext());
        xg.XG_Unregister();
        Model.System system = dal_system.GetSystem();
        system.login_status = -1;
        system.last_open_time = "";
        system.token = "";
        dal_system.UpdateSystem(system);
        // A fresh Model.User is written over the stored profile, blanking its fields.
        Model.User user = new Model.User();
        dal_user.UpdateUser(user);
        dal_landlord.DeleteLandLord();
        dal_notice.DeleteNotice();
        dal_bill.DeleteBill();
        dal_abook.DeleteBookInfo();
        dal_abook.DeleteTypeInfo();
        new DB.ChatMessage(UserInfo.this).DeleteChatMessage();
        // RemoveAll runs before UserLogin starts, so tracked screens are handled before login
        // opens.
        ActivityControl.RemoveAll();
        Intent intent = new Intent(UserInfo.this, UserLogin.class);
        startActivity(intent);
    }

    /**
     * Message-driven form of the upload reply: what 1 carries the server reply in obj and goes
     * through the same RESULT check and save as onUpdateIconSuccess, and any other what shows a
     * failure toast; loadDialog is dismissed first in both cases.
     */
    private Handler icon_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            loadDialog.dismiss();
            if(msg.what == 1)
            {
                String return_value = msg.obj.toString();
                if(Tools_2.Json(return_value, "RESULT").equals("SUCCESS"))
                {
                    String iconUpdateTime = Tools_2.Json(return_value, "IconUpdateTime");
                    user.icon = new_icon_str;
                    user.icon_updatetime = iconUpdateTime;
                    if(dal_user.UpdateUser(user) > 0)
                    {
                        Bitmap newBitmap = Tools_2.zoomBitmap(bmp, bmp.getWidth() / 6, bmp.getHeight() / 6);
                        iv_user_icon.setImageBitmap(Tools_2.ToRoundCorner(bmp));
                        bmp.recycle();
                        newBitmap.recycle();
                        Tools_2.Toast_S(UserInfo.this, "\u66F4\u65B0\u6210\u529F");
                    } else
                    {
                        Tools_2.Toast_S(UserInfo.this, "\u66F4\u65B0\u5934\u50CF\u5931\u8D25,\u8BF7\u91CD\u542F\u79DF\u5BA2\u5229\u5668\u518D\u8BD5.");
                    }
                } else
                {
                    Tools_2.Toast_S(UserInfo.this, "\u8BF7\u6C42\u670D\u52A1\u5668\u5931\u8D25,\u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC\u8BBE\u7F6E.");
                }
            } else
            {
                Tools_2.Toast_S(UserInfo.this, "\u8BBF\u95EE\u670D\u52A1\u5668\u5931\u8D25,\u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC\u8BBE\u7F6E.");
            }
        }
    };
}
