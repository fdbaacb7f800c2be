/*
 * Shows the feedback menu screen. The back bar closes it with finish(), and the submit entry opens
 * SubmitFeedBack on top of it. After its views are wired it registers itself in ActivityControl
 * under the key "FeedBack".
 */
package synorel.com.tenant;

import Common.ActivityControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 意见反馈
 */
public class FeedBack extends Activity {
    private OnclickListenner onclickListenner;
    private LinearLayout actionbar_back;
    private TextView tv_webchat;
    private TextView tv_submit_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        Init();
        // Registered after Init, so ActivityControl.RemoveAll, called after a successful login,
        // can also close this screen.
        ActivityControl.Add("FeedBack",this);
    }

    private void Init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        tv_webchat = (TextView)findViewById(R.id.tv_webchat);
        tv_submit_feedback = (TextView)findViewById(R.id.tv_submit_feedback);

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        tv_webchat.setOnClickListener(onclickListenner);
        tv_submit_feedback.setOnClickListener(onclickListenner);
    }



    //==================================================================内部类
    private class OnclickListenner implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids without a case fall to default and nothing
            // happens.
            switch (v.getId()){
                case R.id.actionbar_back:
                    // Closes directly with finish(), unlike the email login screen's back bar,
                    // which goes through ActivityControl.Remove.
                    finish();
                    break;
                case R.id.tv_submit_feedback:
                    Intent to_submit_feedback = new Intent(FeedBack.this,SubmitFeedBack.class);
                    startActivity(to_submit_feedback);
                    break;
                default:
                    break;
            }
        }
    }
}
