/*
 * Shows the facilities near one rental listing, chosen by the RentId intent extra. BindData checks
 * for a network, logs the operation, shows a progress dialog and calls HouseService.GetRewardNear
 * with this activity as the callback. On success it parses Result and NearArray. For each element
 * it appends two TextViews to ll_near: a title from NearType and a block of content from
 * NearValue. On failure it shows only a toast.
 */
package synorel.com.tenant;

import Common.Tools_2;

import Server.WebService.CallBack.RewardNearCallBack;
import Server.WebService.HouseService;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * 悬赏招租周边配套列表界面.
 */
public class Reward_Near extends Activity implements RewardNearCallBack
{
    private ProgressDialog loadDialog;
    private String rentId;

    private LinearLayout actionbar_back;
    /**
     * The container that receives the generated views. Rows are appended and never cleared.
     */
    private LinearLayout ll_near;
    private UserService userService;
    private HouseService houseService;
    private Tools_2 tools;
    private OnclickListenner onclickListenner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward__near);

        Init();
        BindData();
    }

    /*
    初始化控件.
     */
    private void Init()
    {
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        ll_near = (LinearLayout)findViewById(R.id.ll_near);

        rentId = this.getIntent().getStringExtra("RentId");
        tools = new Tools_2();
        userService = new UserService();
        houseService  = new HouseService();
        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
    }
    /*
    绑定数据.
     */
    private void BindData()
    {
        if (!tools.NetWork())
        {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }
        else
        {
            userService.AddOperation("悬赏招租","查看周边配套");
            // The only place the dialog is created; both callbacks dismiss it.
            loadDialog = ProgressDialog.show(this,"加载中","正在加载数据,请稍后");
            houseService.GetRewardNear(rentId,this);
        }
    }
    /*
    获取数据成功返回值.
     */
    @Override
    public void onRewardNearSuccess(String data) {
        loadDialog.dismiss();
        // These keys are read with exactly this casing ("Result", "NearArray"). Only an exact
        // "SUCCESS" builds any views.
        String result = JsonHelp.Json(data,"Result");
        String nearArray = JsonHelp.Json(data,"NearArray");
        if (result.equals("SUCCESS"))
        {
            List<JSONObject> lst = JsonHelp.JsonArray(nearArray);
            // Each element gives two children, a title and then its content, so n elements add 2n
            // views.
            for(int i=0;i<lst.size();i++)
            {
                // Both views are added only after both are fully built, so an element missing a
                // key adds nothing and the loop goes on with the next one.
                try
                {
                    // The title fills the width, with top and left margins of
                    // Tools_2.dipTopx(this,10).
                    LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params_title.topMargin=Tools_2.dipTopx(this,10);
                    params_title.leftMargin=Tools_2.dipTopx(this,10);
                    TextView tv_title = new TextView(this);
                    tv_title.setTextSize(15);
                    tv_title.setText(lst.get(i).getString("NearType"));
                    tv_title.setLayoutParams(params_title);

                    LinearLayout.LayoutParams params_content = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params_content.gravity = Gravity.LEFT|Gravity.CENTER;
                    TextView tv_content = new TextView(this);
                    // The content gets a bordered background, a minimum height and even padding on
                    // all sides, all taken from Tools_2.dipTopx.
                    tv_content.setBackground(this.getResources().getDrawable(R.drawable.border_bottom_top));
                    tv_content.setMinHeight(Tools_2.dipTopx(this,40));
                    tv_content.setPadding(Tools_2.dipTopx(this,10), Tools_2.dipTopx(this, 10), Tools_2.dipTopx(this, 10), Tools_2.dipTopx(this, 10));
                    tv_content.setSingleLine(false);
                    // Each comma starts a new line, e.g. "A,B,C" is shown on three lines;
                    // setSingleLine(false) allows this.
                    tv_content.setText(lst.get(i).getString("NearValue").replace(",","\n"));
                    tv_content.setTextColor(Color.parseColor("#000000"));
                    tv_content.setTextSize(16);
                    tv_content.setLayoutParams(params_content);

                    ll_near.addView(tv_title);
                    ll_near.addView(tv_content);
                }
                catch (Exception e)
                {

                }
            }
        }
        else
        {
            // A non-SUCCESS result adds no views and only shows a toast.
            Tools_2.Toast_S(this,"处理时发生异常,请重启租客利器再试.");
        }
    }

    /*
    获取数据失败处理
     */
    @Override
    public void onRewardNearFailure(String message) {
        // The dialog is closed before the toast, so the screen stays usable after a failure.
        loadDialog.dismiss();
        Tools_2.Toast_S(this,"加载数据失败,请检查您的网络.");
    }

    /*
    事件处理.
     */
    private class OnclickListenner implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            switch (v.getId())
            {
                case R.id.actionbar_back:
                    finish();//返回上一页.
                    break;
            }

        }
    }
   private Handler Get_Reward_Near = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        }
    };

}
