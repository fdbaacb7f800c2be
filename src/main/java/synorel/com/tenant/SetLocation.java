/*
 * Finds the device's current area with the AMap location SDK, shows it, and lets the user save it
 * as the profile address. GetLocation starts location updates and posts this Runnable as a
 * 12-second timeout. The first fix that has any province, city or district text shows the address
 * and stops the updates. Save sends the address along with the locally stored user fields through
 * UserService. On success it writes the same user locally and closes the screen. onDestroy removes
 * the timeout and stops location, so neither can act after the activity is gone.
 */
package synorel.com.tenant;

import Common.Tools_2;

import Model.User;

import Server.WebService.CallBack.UpdateUserCallBack;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 设置位置信息.
 */
public class SetLocation extends Activity implements AMapLocationListener,Runnable,UpdateUserCallBack
{
    /**
     * Null whenever no location session is active. stopLocation checks it and sets it back to
     * null, so calling stop more than once does no harm.
     */
    private LocationManagerProxy aMapLocManager = null;
    private DB.User user_dal;
    /**
     * Created with the activity on the main thread, so the timeout Runnable runs on the main
     * looper and may touch views.
     */
    private Handler handler = new Handler();
    private LinearLayout ll_Location;
    private TextView tv_location;
    private LinearLayout actionbar_back;
    /**
     * Starts as "" in Init. While it is empty, UpdateUser refuses to save.
     */
    private String address;
    /**
     * The last non-null fix. run uses null here to tell that no fix arrived before the timeout.
     */
    private  AMapLocation aMapLocation;
    private UserService userService;
    private Button btn_save;
    private OnclickListenner onclickListenner;
    private ProgressDialog loadDialog;
    private Tools_2 tools;
    /**
     * Set in UpdateUser and kept until onUpdateUserSuccess, which writes it to the local database.
     */
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        Init();

        GetLocation();
    }
    /*
    初始化控件.
     */
    private void Init()
    {
        ll_Location = (LinearLayout)findViewById(R.id.ll_Location);
        tv_location=(TextView)findViewById(R.id.tv_location);
        actionbar_back=(LinearLayout)findViewById(R.id.actionbar_back);
        btn_save = (Button)findViewById(R.id.btn_save);

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        ll_Location.setOnClickListener(onclickListenner);
        btn_save.setOnClickListener(onclickListenner);
        user_dal =new DB.User(this);
        address = "";
        tools = new Tools_2();
        userService = new UserService();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout stops run from updating views after the activity is
        // destroyed.
        handler.removeCallbacks(this);
        stopLocation();
    }

    /*
    停止定位.
     */
    private void stopLocation() {
        if (aMapLocManager != null) {
            // Updates are removed before the proxy is destroyed, then the field is cleared.
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }
    /*
     开始定位
     */
    private void GetLocation()
    {
        aMapLocManager=LocationManagerProxy.getInstance(this);
        // Uses the "lbs" provider, with updates at most every 2000 ms and after 10 m of movement.
        aMapLocManager.requestLocationUpdates("lbs",2000,10,this);
        // After 12000 ms, run checks whether any fix has arrived.
        handler.postDelayed(this,12000);
    }
    /*
    定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location!=null)
        {
            aMapLocation = location;
            String province = location.getProvince();
            String city = location.getCity();
            String destrict =location.getDistrict();
            // A part that is null, or that is the literal text "null", is skipped. For example,
            // province "P", a null city and district "D" give "P D".
            if(province!=null && !province.equals("null")) {
                address+= province;
            }
            if (city!=null && !city.equals("null")){
                address+=" "+city;
            }
            if (destrict!=null && !destrict.equals("null")){
                address+=" "+destrict;
            }
            // When no part is usable, the fix is still stored in aMapLocation but updates keep
            // running, so a later fix can fill in the address.
            if(address.length()<=0)
            {
                Tools_2.Toast_S(this,"暂时无法定位,请稍后再试.");
                tv_location.setText("定位失败.");
            }
            else
            {
                tv_location.setText(address);
                // The first fix with any address text stops updates.
                stopLocation();
            }
        }
    }

    /**
     * Only the AMapLocation overload above does any work; this one and the provider/status
     * callbacks below are left empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void run() {
        // A null fix means nothing arrived within 12 seconds. If a fix did arrive, even one with
        // no address parts, nothing happens here.
        if (aMapLocation==null)
        {
            Tools_2.Toast_S(this,"暂时无法定位,请稍后再试.");
            tv_location.setText("定位失败.");
            stopLocation();
        }
    }


    /*
    保存位置信息返回值.
     */
    @Override
    public void onUpdateUserSuccess(String data) {
        loadDialog.dismiss();
        // Only an exact "SUCCESS" saves the user locally and closes the screen; anything else
        // keeps it open with a toast.
        if(JsonHelp.Json(data,"RESULT").equals("SUCCESS"))
        {
            user_dal.UpdateUser(user);
            finish();
        }
        else
        {
            Tools_2.Toast_S(this,"请求服务器失败,请重启房东利器再试.");
        }
    }

    @Override
    public void onUpdateUserFailure(String message) {
        loadDialog.dismiss();
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }
    private void UpdateUser()
    {
        if (!tools.NetWork())
        {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }
        else
        {
            userService.AddOperation("修改个人资料","修改地址");
            // With no address yet, no request is sent and the user is told to try again later.
            if (address.length()<=0)
            {
                Tools_2.Toast_S(this,"暂时无法定位,请稍后再试.");
            }
            else {
                // A fresh copy from the local database gets the new address; its other fields are
                // sent unchanged.
                user =user_dal.GetUser();
                user.address=address;
                if (!address.equals("")) {
                    loadDialog = ProgressDialog.show(this, "更新中", "正在请求服务器,请稍后.");
                    userService.UpdateUserInfo(user.user_id, user.nick_name, user.signature, user.address, this);
                } else {
                    Tools_2.Toast_S(this, "定位中,请稍后.");
                }
            }
        }
    }
    /*
    事件处理
     */
    private class OnclickListenner implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            // ll_Location is registered with this listener but has no case here, so tapping it
            // does nothing.
            switch (v.getId ())
            {
                case R.id.actionbar_back:
                    finish();//返回上一页.
                    break;
                case R.id.btn_save:
                    UpdateUser();
                    break;
            }

        }
    }


}
