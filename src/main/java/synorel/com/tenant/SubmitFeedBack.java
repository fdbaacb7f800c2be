/*
 * Collects feedback text and a mobile number, then sends them to the server through
 * UserService.AddFeedBack, with this activity as the callback. Send shows a progress dialog before
 * the request. The callback methods dismiss it, and either close the screen on a "SUCCESS" reply
 * or show an error toast. On creation the activity registers itself with ActivityControl under the
 * key "SubmitFeedBack", and the back bar removes it by that same key.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import Server.WebService.CallBack.FeedBackCallBack;
import Server.WebService.UserService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SubmitFeedBack extends Activity implements FeedBackCallBack{

    private LinearLayout actionbar_back;
    private Button btn_save;
    private EditText et_FeedbackContent;
    private EditText et_Phone;

    /**
     * One listener instance serves both the back bar and the save button, and dispatches on the
     * view id.
     */
    private OnclickListenner onclickListenner;
    private Tools_2 tools;
    private UserService userService;
    private ProgressDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_feed_back);
        Init();
        // The back handler removes this entry with ActivityControl.Remove, so the key string must
        // match in both places.
        ActivityControl.Add("SubmitFeedBack", this);
    }

    private void Init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        btn_save = (Button)findViewById(R.id.btn_save);
        et_FeedbackContent = (EditText)findViewById(R.id.et_FeedbackContent);
        et_Phone = (EditText)findViewById(R.id.et_Phone);

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        btn_save.setOnClickListener(onclickListenner);
        tools = new Tools_2();
        userService = new UserService();
        Tools_2.softkey(this);
    }

    @Override
    public void onFeedBackSuccess(String data) {
        // loadDialog is created in Send just before the request is made, so it is already set when
        // the reply arrives here.
        loadDialog.dismiss();
        // Only the exact reply "SUCCESS" counts as accepted. Any other body, including an empty
        // one, shows the failure toast and keeps the screen open so the user can send again.
        if(data.equals("SUCCESS")){
            Tools_2.Toast_S(this, "反馈信息提交成功,感谢参与.我们将尽快与您联系.");
            finish();
        }else{
            Tools_2.Toast_S(this, "发送失败,请检查您的网络.");
        }
    }

    @Override
    public void onFeedBackFailure(String message) {
        // The null check covers a failure that arrives when no dialog has been shown.
        if(loadDialog != null){
            loadDialog.dismiss();
        }
        Tools_2.Toast_S(this, "请求服务器失败,请检查您的网络.");
    }

    /**
     * Checks run in this order: network, then non-empty content, then phone format through
     * Tools_2.IsMobilePhoneNumber. The first failing check shows its toast, and nothing is sent.
     * For example, empty content with a valid phone stops at the content check, and the phone is
     * never examined.
     */
    private void Send(){
        if(!tools.NetWork()){
            Tools_2.Toast_S(this, "当前无网络连接.");
        }else{
            String feedbackContent = et_FeedbackContent.getText().toString();
            String phone = et_Phone.getText().toString();
            if(feedbackContent.length() <= 0){
                Tools_2.Toast_S(this, "请输入反馈内容.");
            }else if(!Tools_2.IsMobilePhoneNumber(phone)){
                Tools_2.Toast_S(this, "请输入正确的手机号码.");
            }else{
                loadDialog = ProgressDialog.show(this, "发送中", "正在发送,请稍后.");
                userService.AddFeedBack(feedbackContent, phone, this);
            }
        }
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // Back hands closing over to ActivityControl by key instead of calling finish
                    // directly.
                    ActivityControl.Remove("SubmitFeedBack");
                    break;
                case R.id.btn_save:
                    Send();
                    break;
            }
        }
    }
}
