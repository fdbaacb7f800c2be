/*
 * Shows one landlord notice, loaded from the local notice table by the "NoticeId" extra. Cached
 * content is shown directly. Empty content is fetched from the server when there is a network,
 * then stored with status 3, and the landlord data is refreshed. onCreate runs Init before
 * BindData because BindData reads the notice loaded in Init.
 */
package synorel.com.tenant;

import Common.Tools_2;

import DB.DB_Helper;
import DB.Notice;

import Server.WebService.CallBack.NoticeDetailCallBack;
import Server.WebService.LandLordService;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeDetail extends Activity implements NoticeDetailCallBack {
    private LinearLayout actionbar_back;
    private TextView tv_title;
    private TextView tv_createTime;
    private TextView tv_content;
    private OnclickListenner onclickListenner;
    private int noticeId;
    private Notice dal_notice;
    private Model.Notice notice;
    private LandLordService landLordService;
    private UserService userService;
    private Tools_2 tools;
    private ProgressDialog getdialog;
    private String customerId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        Init();
        BindData();
    }

    //初始化
    private void Init() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_content = (TextView) findViewById(R.id.tv_content);
        dal_notice = new Notice(this);
        landLordService = new LandLordService();
        userService = new UserService();
        Intent intent = getIntent();
        // An absent extra gives id 0, which is then passed unchanged to GetNotice and
        // GetNoticeDetail.
        noticeId = intent.getIntExtra("NoticeId",0);
        customerId = intent.getStringExtra("CustomerId");
        tools = new Tools_2();
        notice = dal_notice.GetNotice(noticeId);
        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
    }

    //1、绑定数据
    private void BindData() {
        //记录操作
        userService.AddOperation("查看房东通知","查看房东通知详情");
        tv_title.setText(notice.title);
        tv_createTime.setText(DB_Helper.getStringDate(notice.createTime, "yyyy-MM-dd HH:mm:ss"));
        // Empty content means it has not been fetched yet; once a fetch succeeds and is saved,
        // later openings take this cached branch.
        if (!notice.content.equals("")) {
            tv_content.setText(notice.content);
        } else {
            // Without a network, the content area stays blank, and no dialog is shown.
            if (!tools.NetWork()) {
                Tools_2.Toast_S(this, "当前无网络连接.");
            } else {
                //获取噶通知
                getdialog = ProgressDialog.show(this, "加载中", "正在读取内容,请稍后");
                landLordService.GetNoticeDetail(noticeId,NoticeDetail.this);
            }
        }
    }

    //2、获取通知内容的回调
    @Override
    public void onNoticeDetailSuccess(String data) {
        // The text is read from the CONTENT key of the response and is both displayed and written
        // into the local notice.
        String CONTENT = JsonHelp.Json(data, "CONTENT");
        tv_content.setText(CONTENT);
        this.notice.content = CONTENT;
        // Status 3 is saved together with the content in one UpdateNotice call.
        this.notice.status = 3;
        this.dal_notice.UpdateNotice(this.notice);
        //刷新数据
        landLordService.GetBindLandLord(true,false);
        getdialog.dismiss();
    }

    @Override
    public void onNoticeDetailFailure(String message) {
        // On failure, the stored content stays empty, so the next opening tries the server again.
        getdialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // The back item only finishes this activity; nothing is saved here.
                    NoticeDetail.this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
