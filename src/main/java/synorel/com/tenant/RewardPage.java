/*
 * Shows a landlord's reward page in a WebView and lets the user move back through its history and
 * open a share menu. The landlord id comes from the LandLordId intent extra and is appended to the
 * page address. The inner WebViewClient keeps every link inside the view, shows one progress
 * dialog per page load, and shows the share icon only when the current URL is away from the reward
 * page. The back key and the action-bar back button both step back through WebView history; the
 * activity finishes only when it is on the reward page itself or nothing has loaded yet.
 */
package synorel.com.tenant;

import CustomControls.TitlePopup.ActionItem;
import CustomControls.TitlePopup.TitlePopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 打赏对应的页面.
 */

public class RewardPage extends Activity {

    private LinearLayout actionbar_back; //返回.

    /**
     * Hidden or shown by onPageFinished after each load; tapping it opens the share popup.
     */
    private ImageView iv_share;

    private WebView wv_reward;

    private OnclickListenner onclickListenner;

    /**
     * Added to the query string as it stands; if the extra is missing, string concatenation
     * appends the text null.
     */
    private String LandLordId;

    /**
     * Built once by InitPopup and shown anchored to the share icon.
     */
    private TitlePopup titlePopup;  //右上角.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward_page);

        Init();

        InitPopup();
    }

    // 初始化控件.
    private void Init() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        wv_reward = (WebView) findViewById(R.id.wv_reward);
        iv_share = (ImageView) findViewById(R.id.iv_share);

        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        iv_share.setOnClickListener(onclickListenner);

        //接收对应的业主Id.
        LandLordId = getIntent().getStringExtra("LandLordId");

        // Set before the first load so that the first page also passes through onPageStarted and
        // gets its progress dialog.
        wv_reward.setWebViewClient(new webViewClient());

        //设置加载URL.
        wv_reward.loadUrl("http://reward-host.example:1001/forrent.asmx?landlord=" + LandLordId);

        //设置web支持脚本.
        wv_reward.getSettings().setJavaScriptEnabled(true);

        //按回退按钮.
        wv_reward.setOnKeyListener(new View.OnKeyListener() {
            // Only the key-down event navigates, so one press steps back once. When there is no
            // history, false is returned and the activity handles the back key itself.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv_reward.canGoBack()) {
                        wv_reward.goBack(); //网页回退.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // 右上角弹户窗.
    private void InitPopup() {
        // Both dimensions use WRAP_CONTENT, so the popup sizes itself to its four share entries.
        titlePopup = new TitlePopup(RewardPage.this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(RewardPage.this, "发送至微信", R.mipmap.wechat_gray, "wechat"));
        titlePopup.addAction(new ActionItem(RewardPage.this, "分享到朋友圈", R.mipmap.friend_gray, "friend"));
        titlePopup.addAction(new ActionItem(RewardPage.this, "发送至QQ", R.mipmap.qq_gray, "qq"));
        titlePopup.addAction(new ActionItem(RewardPage.this, "分享到QQ空间", R.mipmap.qzone_gray, "qzone"));

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
            }
        });
    }

    /**
     * prDialog is per-client state. onPageStarted replaces it on each load and onPageFinished
     * dismisses it, which relies on every finish being preceded by a start.
     */
    class webViewClient extends WebViewClient {

        ProgressDialog prDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true keeps links inside this WebView, and each
            // such load fires onPageStarted again.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            prDialog.dismiss();

            //不是主页时显示分享按钮.
            if (wv_reward.getUrl().indexOf("http://reward-host.example:1001/forrent.asmx") < 0) {
                iv_share.setVisibility(View.VISIBLE);
            }
            else{
                iv_share.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A redirect starts the next page before the last one finished: one dialog at a time.
            if (prDialog != null) {
                prDialog.dismiss();
            }
            // No title, only a loading message; the dialog closes when the page finishes loading.
            prDialog = ProgressDialog.show(RewardPage.this, null, "加载中...");

            super.onPageStarted(view, url, favicon);
        }
    }

    // 点击事件.
    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.actionbar_back:

                    //当为主页的时候, or while the first page has not loaded yet.
                    if (wv_reward.getUrl() == null || wv_reward.getUrl().indexOf("http://reward-host.example:1001/forrent.asmx") >= 0) {
                        finish();
                    } else {
                        // Steps back one history entry, for example from a linked page back to the
                        // reward page, where the next press then finishes the activity.
                        wv_reward.goBack();
                    }
                    break;

                case R.id.iv_share:

                    // The popup is anchored to the clicked share icon.
                    titlePopup.show(v);
                    break;
            }
        }
    }

}
