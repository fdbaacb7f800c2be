/*
 * Lets the user write a message asking for an invitation code and send it through QQ, WeChat or
 * SMS. Init finds the views, creates the WeChat and QQ SDK handles and the UserService, and
 * attaches one click listener to both buttons. Tapping next opens an action sheet, and the chosen
 * index goes to Share, which calls QQ, Wechat or SMS. Each of those first logs the operation with
 * its channel name, then sends whatever text is in et_askCode at that moment as the message body.
 * The back button just finishes the activity.
 */
package synorel.com.tenant;

import Common.ActivityControl;

import CustomControls.ActionSheet.ActionSheet;
import CustomControls.ActionSheet.Method;

import SDK.QQ.BaseUIListener;

import Server.WebService.UserService;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

public class AskCode extends Activity {

    private LinearLayout actionbar_back;
    private Button btn_next;
    private EditText et_askCode;
    /**
     * One listener instance serves both the back bar and the next button, telling them apart by
     * view id.
     */
    private OnclickListenner onclickListenner;
    private UserService userService;
    /**
     * WeChat API handle; Wechat sends its request through it.
     */
    private IWXAPI api;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_code);
        Init();
    }

    private void Init() {
        ActivityControl.Add("AskCode", this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_askCode = (EditText) findViewById(R.id.et_askCode);

        onclickListenner = new OnclickListenner();

        // The app is registered right after the handle is created, so it is ready before any share
        // is sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        userService = new UserService();

        actionbar_back.setOnClickListener(onclickListenner);
        btn_next.setOnClickListener(onclickListenner);
    }

    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.actionbar_back:
                    finish();
                    break;
                case R.id.btn_next:
                    ActionSheet actionSheet = new ActionSheet(AskCode.this);
                    // The three labels and three icons are parallel arrays, and the index passed
                    // to invoke is a position in them: 0 is QQ, 1 is WeChat and 2 is SMS, which is
                    // the mapping Share relies on.
                    actionSheet.show("应用分享",
                            new String[]{"QQ好友", "微信好友", "短信"},
                            new int[]{R.mipmap.qq, R.mipmap.we_chat, R.mipmap.email},
                            new Method.Action1<Integer>() {
                        @Override
                        public void invoke(Integer index) {
                            // The sheet is hidden before the share starts, so it is gone when the
                            // share screen or messaging app comes up.
                            actionSheet.hide();
                            Share(index);
                        }
                    }, false);
                    break;
            }
        }
    }

    /**
     * Maps the sheet index to a channel, and any index other than 0, 1 or 2 does nothing. WeChat
     * is always called with 0, which selects a single chat rather than the timeline.
     */
    private void Share(int type){
        if (type == 0) {
            QQ();
        } else if(type == 1) {
            Wechat(0);
        } else if(type == 2) {
            SMS();
        }
    }

    private void QQ(){
        userService.AddOperation("索要邀请码", "QQ");
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "房东利器");
        // The summary is the text the user typed, read when the share is sent rather than when the
        // screen opened.
        params.putString("summary", et_askCode.getText().toString());
        params.putString("targetUrl", "http://www.landlord-app.example");
        params.putString("imageUrl", "http://ws-tenant-regist.landlord-app.example:6001/images/share_logo.png");
        params.putString("appName", "房东利器");
        // BaseUIListener receives the QQ SDK's result for this share.
        mTencent.shareToQQ(this, params, new BaseUIListener(this));
    }

    private void Wechat(int wxSceneSession){
        userService.AddOperation("索要邀请码", "微信");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.landlord-app.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "房东利器";
        msg.description = et_askCode.getText().toString();
        // The thumbnail is decoded from a bundled image each time a WeChat share is built.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Passing 0 selects WXSceneSession, a single chat; any other value selects
        // WXSceneTimeline.
        req.scene = wxSceneSession==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void SMS(){
        userService.AddOperation("索要邀请码", "短信");
        // An smsto URI with no number opens the messaging app with no recipient, so the user
        // chooses one; sms_body fills in the typed text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", et_askCode.getText().toString());
        startActivity(intent);
    }
}
