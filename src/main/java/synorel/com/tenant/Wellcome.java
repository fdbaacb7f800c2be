/*
 * Splash screen that goes full screen, reads the first-run flag, registers the share API and sends
 * version and active-user requests. When logged in, it also fetches landlord, notice and bill data
 * and starts the messaging connection. After a 4000 ms delay it routes a logged-out first run to
 * Guide and clears the flag, other logged-out starts to UserLogin and logged-in users to Index,
 * then finishes. onDestroy drops the pending routing, and share results come back through onResp
 * as a toast.
 */
package synorel.com.tenant;

import Common.Parameters;

import SDK.RongIM.Connect;

import Server.WebService.LandLordService;
import Server.WebService.UserService;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import synorel.com.tenant.userLogin.UserLogin;

public class Wellcome extends Activity implements IWXAPIEventHandler {
    /**
     * 延迟时间
     */
    private final static long SPLASH_DELAY_MILLIS = 3000L;
    /**
     * 分享api
     */
    private IWXAPI api;
    private LandLordService landLordService;
    private UserService userService;
    /**
     * Set by initGuide in onCreate, before the delayed routing uses it to clear the first-run
     * flag.
     */
    SharedPreferences preferences;
    /**
     * 用来判断是否是第一次使用
     */
    private boolean isFirstIn = false;
    /**
     * sharedPreferences名字
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * Handler:跳转到不同界面
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    /**
     * Runs the splash delay; what it still holds when the screen goes is dropped.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wellcome);
        initGuide();
        //分享设置
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        landLordService = new LandLordService();
        userService = new UserService();
        //获取版本更新
        userService.GetVersion();
        //活跃用户日志
        userService.ActiviUserLog();
        // Status 1 alone counts as logged in; it is checked again when the delay ends.
        if (Parameters.GetLoginStatus() == 1) {
            landLordService.GetBindLandLord(true, false);
            landLordService.GetNoticeListByTenantId();
            landLordService.GetBillByTenantIdAndBillId();
            Connect.Init(this);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                //如果没有登录,跳转到登录界面
                if (Parameters.GetLoginStatus() != 1) {
                    Intent intent = null;
                    if (!isFirstIn) {
                        intent = new Intent(Wellcome.this, UserLogin.class);
                    } else {
                        intent = new Intent(Wellcome.this, Guide.class);
                        // Clearing the flag as the guide opens shows the guide once per install;
                        // commit writes synchronously.
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putBoolean("isFirstIn", false);
                        editor.commit();
                    }
                    startActivity(intent);
                    //否则跳转到主启动界面
                } else {
                    Intent mainIntent = new Intent(Wellcome.this,
                            Index.class);
                    startActivity(mainIntent);
                }
                // finish runs on all three routes, so the splash never stays in the back stack.
                finish();
            }
        }, 4000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending routing runnable if the splash is destroyed before the delay ends, so
        // no screen starts afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    private void initGuide() {
        preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
                MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as a first run.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        // OK, cancelled and denied codes each get their own toast; any other code gets a generic
        // one.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "发送成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            default:
                result = "发送返回";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

}
