/*
 * Hosts the app's three main screens, House, AbookIndex and Me, as TabHost tabs, with custom
 * RadioButtons acting as the tab bar. onCreate reads the stored system record, adds the tabs,
 * wires the buttons and opens the tab named by the "TabIndex" extra. ResetTab greys every button
 * and then lights one, so button colours and the current tab change together. CheckVersion shows
 * an update dialog whenever the stored new_version differs from the version string in the code,
 * and the need_update flag decides whether the user may dismiss it.
 */
package synorel.com.tenant;

import Common.ActivityControl;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TabHost;

import synorel.com.tenant.accountBook.AbookIndex;

public class Index extends TabActivity {
    private TabHost tabHost;

    private Intent intent_home, intent_search, intent_abook, intent_me, intent_house;

    private int tabIndex;

    private RadioButton rbtn_home, rbtn_search, rbtn_abook, rbtn_me;

    private RadioButton rbtn_house;

    private TabsOnClickListenner tabsOnClickListenner;

    private DB.System dal_system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        // Order matters: SetTabHost uses the tabHost found in InitParameters, and SetTabsClick
        // calls ResetTab, whose setCurrentTab needs the tabs already added.
        InitParameters();
        SetTabHost();
        SetTabsClick();

        // Runs last, after dal_system exists and the tab UI is set up.
        CheckVersion();
    }


    /**
     * 检查版本
     */
    private void CheckVersion() {
        final Model.System system = dal_system.GetSystem();
        // Compared against a fixed version string; an equal value shows no dialog at all.
        if(!system.new_version.equals("1.2.1")){
            AlertDialog.Builder builder = new AlertDialog.Builder(Index.this);
            builder.setTitle("版本更新");
            builder.setMessage("检测到有新版本,是否立即更新?");
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens Update_Page, clears the activities registered with ActivityControl,
                    // then finishes this one too.
                    Intent to_update = new Intent(Index.this,Update_Page.class);
                    startActivity(to_update);
                    ActivityControl.RemoveAll();
                    finish();
                }
            });

            // A forced update has no cancel button and cannot be cancelled, by a touch outside or
            // the back key. The key listener also swallows the first back press (repeat count 0).
            if(system.need_update == 1) {
                // Replaces the message set above, since the builder keeps only the last
                // setMessage.
                builder.setMessage("当前版本已过时,请更新至最新版本!");
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                            return true;
                        else
                            return false;
                    }
                });
            }else{
                // Optional update: cancel only dismisses the dialog and leaves the app running.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();
        }
    }

    /**
     * 初始化参数
     */
    private void InitParameters() {
        // Registers this activity with ActivityControl under the key "Index".
        ActivityControl.Add("Index", this);
        tabHost = getTabHost();
        intent_house = new Intent(this, House.class);
        intent_abook = new Intent(this, AbookIndex.class);
        intent_me = new Intent(this, Me.class);

        dal_system = new DB.System(this);
    }


    /**
     * 设置Tab点击事件
     */
    private void SetTabsClick() {
        tabsOnClickListenner = new TabsOnClickListenner();

        rbtn_house = (RadioButton) findViewById(R.id.rbtn_house);
        rbtn_abook = (RadioButton) findViewById(R.id.rbtn_abook);
        rbtn_me = (RadioButton) findViewById(R.id.rbtn_me);

        rbtn_house.setOnClickListener(tabsOnClickListenner);
        rbtn_abook.setOnClickListener(tabsOnClickListenner);
        rbtn_me.setOnClickListener(tabsOnClickListenner);

        // The extra defaults to 0, the house tab; 1 and 2 pick the account-book and Me tabs.
        tabIndex = getIntent().getIntExtra("TabIndex", 0);

        ResetTab(tabIndex);
    }


    /**
     * 设置TabHost
     */
    private void SetTabHost() {
        // Tab indices follow the order of these addTab calls, which ResetTab and the click
        // listener rely on.
        tabHost.addTab(tabHost.newTabSpec("house").setIndicator("租房信息").setContent(intent_house));
        tabHost.addTab(tabHost.newTabSpec("abook").setIndicator("记账本").setContent(intent_abook));
        tabHost.addTab(tabHost.newTabSpec("me").setIndicator("我").setContent(intent_me));
    }

    /**
     * Reset Tab
     *
     * @param index 索引值
     */
    private void ResetTab(int index) {
        // Every button is first reset to grey text and its plain icon so that only one ends up
        // highlighted.
        rbtn_house.setTextColor(Color.parseColor("#929292"));
        rbtn_abook.setTextColor(Color.parseColor("#929292"));
        rbtn_me.setTextColor(Color.parseColor("#929292"));

        Drawable house_old_drawable = getResources().getDrawable(R.mipmap.bar_house);
        rbtn_house.setCompoundDrawablesRelativeWithIntrinsicBounds(null, house_old_drawable, null, null);

        Drawable abook_old_drawable = getResources().getDrawable(R.mipmap.bar_abook);
        rbtn_abook.setCompoundDrawablesRelativeWithIntrinsicBounds(null, abook_old_drawable, null, null);

        Drawable me_old_drawable = getResources().getDrawable(R.mipmap.bar_me);
        rbtn_me.setCompoundDrawablesRelativeWithIntrinsicBounds(null, me_old_drawable, null, null);

        // Switches the hosted screen; the switch below then lights the matching button, and an
        // index outside 0 to 2 leaves all three grey.
        tabHost.setCurrentTab(index);
        switch (index) {
            case 0:
                rbtn_house.setTextColor(Color.parseColor("#8AD520"));
                Drawable house_new_drawable = getResources().getDrawable(R.mipmap.bar_house_light);
                rbtn_house.setCompoundDrawablesRelativeWithIntrinsicBounds(null, house_new_drawable, null, null);
                break;
            case 1:
                Drawable abook_new_drawable = getResources().getDrawable(R.mipmap.bar_abook_light);
                rbtn_abook.setCompoundDrawablesRelativeWithIntrinsicBounds(null, abook_new_drawable, null, null);
                rbtn_abook.setTextColor(Color.parseColor("#8AD520"));
                break;
            case 2:
                Drawable me_new_drawable = getResources().getDrawable(R.mipmap.bar_me_light);
                rbtn_me.setCompoundDrawablesRelativeWithIntrinsicBounds(null, me_new_drawable, null, null);
                rbtn_me.setTextColor(Color.parseColor("#8AD520"));
                break;

            default:
                break;
        }
    }


    /**
     * Tab点击事件
     */
    private class TabsOnClickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps each bar button to the tab index given by the addTab order in SetTabHost.
            switch (v.getId()) {
                case R.id.rbtn_house:
                    ResetTab(0);
                    break;
                case R.id.rbtn_abook:
                    ResetTab(1);
                    break;
                case R.id.rbtn_me:
                    ResetTab(2);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads every requested URL in the same WebView and returns true, so the link is not handed to
     * another app.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
