/*
 * Shows a notice list page in a WebView and keeps navigation inside it. A custom WebViewClient
 * blocks file URLs, loads http and https links in the same view, and hands any other scheme to an
 * ACTION_VIEW intent. The hardware back key steps back through the WebView history. The back bar
 * also steps back, and it closes the activity once the current URL contains the list page address.
 */
package synorel.com.tenant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class SystemNoticePage extends Activity {

    private LinearLayout actionbar_back;
    private WebView wv_system_notice;

    private OnclickListenner onclickListenner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice_page);
        Init();
    }

    private void Init() {
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        wv_system_notice = (WebView)findViewById(R.id.wv_system_notice);

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        wv_system_notice.setWebViewClient(new webViewClient());
        wv_system_notice.loadUrl("http://notice.example/noticelist.html");
        wv_system_notice.getSettings().setAllowFileAccess(false);
        wv_system_notice.getSettings().setJavaScriptEnabled(true);
        // The back key is consumed only on ACTION_DOWN and only when there is history. When it is
        // not consumed, including on the first page, the activity's default back handling runs and
        // closes the screen.
        wv_system_notice.setOnKeyListener(new View.OnKeyListener()   //设置webview回退类似浏览器
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv_system_notice.canGoBack())
                    {
                        wv_system_notice.goBack();
                        ret = true;
                    }
                }
                return ret;
            }
        });
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Lowercasing first makes the scheme checks case-insensitive, so an upper-case "FILE"
            // scheme is caught too. Returning true without loading drops the navigation.
            if (url.toLowerCase().startsWith("file")) {
                return true;
            }
            // Any URL that starts with http, which includes https, loads in this same view rather
            // than in an external browser.
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                view.loadUrl(url);
            } else {
                // Other schemes, such as tel or mailto, go to whatever app handles them. If no app
                // does, the exception is swallowed and the tap does nothing.
                try {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception ex) {

                }
            }
            // Returning true tells the WebView that this code handled the navigation in every
            // branch.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // The test is a substring match, so the list URL with a query or fragment
                    // added still counts as the start page and closes the activity.
                    if(wv_system_notice.getUrl().indexOf("http://notice.example/noticelist.html") >= 0)
                    {
                        finish();
                    }else{
                        wv_system_notice.goBack();
                    }
                    break;
            }
        }
    }
}
