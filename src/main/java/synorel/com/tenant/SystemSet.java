/*
 * Settings screen that offers feedback, app rating and sharing. Tapping share opens an ActionSheet
 * with four targets, and Share maps their positions to QQ, WeChat friend, WeChat moments and
 * QZone. Each sharer first logs an operation through UserService and then builds a request for the
 * Tencent or WeChat SDK. Feedback starts the SubmitFeedBack activity. Rating opens this package's
 * store page through a market URI, and shows a toast when no app can handle it.
 */
package synorel.com.tenant;

import Common.Tools_2;

import CustomControls.ActionSheet.ActionSheet;
import CustomControls.ActionSheet.Method;

import SDK.QQ.BaseUIListener;

import Server.WebService.UserService;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class SystemSet extends Activity{

    /**
     * Both SDK handles are created once in Init and reused by every share call.
     */
    private Tencent mTencent;
    private IWXAPI api;
    private LinearLayout actionbar_back, ll_item_Feedback, ll_item_Evaluation, ll_item_Version, ll_item_Share;

    private OnclickListenner onclickListenner;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        Init();
    }

    private void Init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        ll_item_Feedback = (LinearLayout)findViewById(R.id.ll_item_Feedback);
        ll_item_Evaluation = (LinearLayout)findViewById(R.id.ll_item_Evaluation);
        ll_item_Version = (LinearLayout)findViewById(R.id.ll_item_Version);
        ll_item_Share = (LinearLayout)findViewById(R.id.ll_item_Share);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
        userService = new UserService();

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        ll_item_Feedback.setOnClickListener(onclickListenner);
        ll_item_Evaluation.setOnClickListener(onclickListenner);
        ll_item_Version.setOnClickListener(onclickListenner);
        ll_item_Share.setOnClickListener(onclickListenner);
    }

    /**
     * The index order must match the label and icon arrays passed to actionSheet.show: 0 is QQ
     * friends, 1 is WeChat friend, 2 is moments and 3 is QZone. Any other index does nothing.
     */
    private void Share(int index){
        if(index == 0){
            QQ();
        }else if(index == 1){
            Wechat(0);
        }else if(index == 2){
            Wechat(1);
        }else if(index == 3){
            QZone();
        }
    }

    /**
     * friend goes straight into req.scene, so 0 targets a WeChat chat session and 1 targets the
     * moments timeline, following the WeChat SDK's scene values. It also decides which operation
     * label is logged first.
     */
    private void Wechat(int friend){
        if(friend == 0){
            userService.AddOperation("分享软件","微信好友");
        }else{
            userService.AddOperation("分享软件", "朋友圈");
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.share.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "租客利器";
        msg.description = "安卓商店5星应用,超好用,完全免费,租客必备!";
        // The share logo is decoded from app resources and converted to bytes, because the WeChat
        // message carries its thumbnail as raw data rather than as a URL.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = friend;
        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Appends the current time in milliseconds to the type. For example, "webpage" at
     * 1700000000000 gives "webpage1700000000000", and a null type yields only the digits. Two
     * calls within the same millisecond produce equal values.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Uses the default image-and-text share type, so the title, summary, target URL and image URL
     * together form the message. BaseUIListener receives the SDK's result.
     */
    private void QQ(){
        userService.AddOperation("分享软件","QQ");
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "租客利器");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "安卓商店5星应用,超好用,完全免费,租客必备!");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.share.example");
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://images.example:6001/images/share_logo.png");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "租客利器");
        mTencent.shareToQQ(this, params, new BaseUIListener(this));
    }

    private void QZone(){
        userService.AddOperation("分享软件","QQ空间");
        // The QZone share takes a list of image URLs rather than a single one, so the logo is
        // wrapped in a one-element list.
        final ArrayList<String> img = new ArrayList<String>();
        img.add("http://images.example:6001/images/share_logo.png");
        final Bundle params = new Bundle();
        params.putString("title", "租客利器");
        params.putString("summary", "安卓商店5星应用,超好用,完全免费,租客必备!");
        params.putString("targetUrl", "http://www.share.example");
        params.putStringArrayList("imageUrl", img);
        mTencent.shareToQzone(this, params, new BaseUIListener(this));
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;
                case R.id.ll_item_Share: {
                    // actionSheet is final so the anonymous callback can hide it before passing
                    // the chosen index to Share.
                    final ActionSheet actionSheet = new ActionSheet(SystemSet.this);
                    actionSheet.show("应用分享",
                            new String[]{"QQ好友", "微信好友", "朋友圈", "QQ空间"},
                            new int[]{R.mipmap.qq, R.mipmap.we_chat, R.mipmap.friend_circle, R.mipmap.qzone},
                            new Method.Action1<Integer>() {
                                @Override
                                public void invoke(Integer index) {
                                    actionSheet.hide();
                                    Share(index);
                                }
                            }, false);
                    break;
                }
                case R.id.ll_item_Feedback: {
                    Intent to_feedback = new Intent(SystemSet.this, SubmitFeedBack.class);
                    startActivity(to_feedback);
                    break;
                }
                case R.id.ll_item_Evaluation: {
                    // getPackageName makes the market URI point at this app's own store listing.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When no store app is installed, startActivity throws
                    // ActivityNotFoundException. The catch turns that into a toast instead of a
                    // crash.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Tools_2.Toast_S(SystemSet.this, "未找到应用市场.");
                    }
                    break;
                }
            }
        }
    }
}
