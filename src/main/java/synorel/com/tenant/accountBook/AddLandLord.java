/*
 * Lets the signed-in tenant bind to a landlord by entering a verification code. A tap on the bind
 * button checks the network and the code length, reads the user id from the local user record,
 * shows a progress dialog and sends the request with this activity as the callback. The answer
 * arrives in onBindSuccess or onBindFailure, which close that same dialog. On SUCCESS it fires
 * three refresh requests, clears every activity tracked by ActivityControl and opens Index.
 */
package synorel.com.tenant.accountBook;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import Server.WebService.CallBack.BindCallBack;
import Server.WebService.LandLordService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.AskCode;
import synorel.com.tenant.Index;
import synorel.com.tenant.R;

public class AddLandLord extends Activity implements BindCallBack {
    private LinearLayout actionbar_back;
    private Button btn_bind;
    private TextView tv_askCode;
    private EditText et_verifycode;
    private OnclickListenner onclickListenner;
    private Tools_2 tools;
    private User dal_user;
    private String userId;
    private LandLordService landLordService;
    /**
     * Created in Bind just before the request. Every path of both callbacks dismisses it, so the
     * callbacks need Bind to have run first.
     */
    private ProgressDialog bindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_land_lord);
        Init();
    }

    private void Init(){
        // Registered under this key so that ActivityControl.RemoveAll in onBindSuccess also closes
        // this screen.
        ActivityControl.Add("AddLandLord",this);
        actionbar_back=(LinearLayout)findViewById(R.id.actionbar_back);
        btn_bind=(Button)findViewById(R.id.btn_bind);
        tv_askCode=(TextView)findViewById(R.id.tv_askCode);
        et_verifycode=(EditText)findViewById(R.id.et_verifycode);
        onclickListenner=new OnclickListenner();
        tools=new Tools_2();
        dal_user=new User(this);
        landLordService=new LandLordService();

        actionbar_back.setOnClickListener(onclickListenner);
        btn_bind.setOnClickListener(onclickListenner);
        tv_askCode.setOnClickListener(onclickListenner);

        // Tools_2.softkey is called last, once every view and listener is set up.
        Tools_2.softkey(this);
    }

    @Override
    public void onBindSuccess(String data) {
        // The response is read by its RESULT field. SUCCESS, NOTFOUND and any other value,
        // including an empty one, each take their own branch below.
        String result= JsonHelp.Json(data,"RESULT");
        if(result.equals("SUCCESS")){
            // These three refresh calls take no callback here. They are fired before the activity
            // stack is cleared, and nothing waits for their results.
            landLordService.GetBindLandLord(true,false);//重新拉去账本列表
            landLordService.GetNoticeListByTenantId();//重新拉取租客通知列表
            landLordService.GetBillByTenantIdAndBillId();//重新拉取账单和已还款信息
            Tools_2.Toast_S(this,"绑定成功.");
            bindDialog.dismiss();

            // Tracked activities, this one included, are cleared before Index is started with
            // TabIndex 0.
            ActivityControl.RemoveAll();
            Intent intent=new Intent(this, Index.class);
            intent.putExtra("TabIndex",0);
            startActivity(intent);
        }else if(result.equals("NOTFOUND")){
            bindDialog.dismiss();
            Tools_2.Toast_S(this,"未找到该验证码.");
        }else{
            bindDialog.dismiss();
            Tools_2.Toast_S(this,"绑定失败,请重新打开租客利器再试.");
        }
    }

    @Override
    public void onBindFailure(String message) {
        bindDialog.dismiss();
        Tools_2.Toast_S(this,"请求服务器失败,请检查您的网络.");
    }

    private class OnclickListenner implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.actionbar_back:
//                    返回
                    finish();
                    break;
                case R.id.btn_bind:
//                    绑定
                    Bind();
                    break;
                case R.id.tv_askCode:
//                    询问
                    AskCode();
                    break;
            }
        }
    }

    private void Bind(){
//        绑定

        //验证网络
        if(!tools.NetWork()){
            Tools_2.Toast_S(this,"当前无网络连接.");
            return;
        }
        String code=et_verifycode.getText().toString();
        // Only the length is checked here, so "12a456" passes and "12345" is rejected. Whether the
        // code is valid is left to the server, which answers NOTFOUND for an unknown one.
        if(code.length()!=6){
            Tools_2.Toast_S(this,"验证码为6位纯数字.");
            return;
        }
        // The id comes from the local user record, not from the screen, and is kept in the userId
        // field.
        userId=dal_user.GetUser().user_id;
        bindDialog=ProgressDialog.show(this,"绑定中","正在绑定,请稍后.");
        // Passing this as the BindCallBack routes the reply to onBindSuccess or onBindFailure.
        landLordService.BindLandLord(userId, code, this);
    }

    private void AskCode(){
//        询问
        try {
            Intent intent = new Intent(this, AskCode.class);
            startActivity(intent);
        }
        catch(Exception ex)
        {
            // A failure to open AskCode is only logged. The user stays on this screen.
            Log.e("TENANT","aaa error:"+ex.getMessage());
        }
    }
}
