/*
 * Shows one rent reward's details: onCreate looks up the views and services, requests the record
 * for the RentId intent extra, and builds the share popup. The house service answers through
 * onRewardDetailSuccess or onRewardDetailFailure, and both close the progress dialog that BindData
 * opened. On success the JSON fills the text views, loads the map image and house photos, and
 * stores coordinates, phone number and share text in fields. The click listener reads those fields
 * to open the map, the nearby list or a phone call, and the popup items read them to share to
 * WeChat, QQ or Qzone.
 */
package synorel.com.tenant;

import Common.Tools_2;

import CustomControls.TitlePopup.ActionItem;
import CustomControls.TitlePopup.TitlePopup;

import SDK.QQ.BaseUIListener;

import Server.WebService.CallBack.RewardDetailCallBack;
import Server.WebService.HouseService;
import Server.WebService.UserService;

import Tools.ImageHelp;
import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own RewardDetailCallBack, so the detail request delivers its result straight to this
 * activity.
 */
public class Reward_Detail extends Activity implements RewardDetailCallBack {

    private LinearLayout actionbar_back;
    private LinearLayout ll_contact_landlord;
    private ImageView iv_share;
    private ImageView iv_location;
    private LinearLayout ll_near;
    private LinearLayout ll_house_images;
    private ScrollView sv_reward;

    private TitlePopup titlePopup;

    private ProgressDialog loadDialog;

    private OnclickListenner onclickListenner;

    private TextView tv_reward_title;
    private TextView tv_rent_money;
    private TextView tv_house_layout;
    private TextView tv_Decoration;
    private TextView tv_house_type;
    private TextView tv_Area;
    private TextView tv_Floor;
    private TextView tv_Director;
    private TextView tv_PropertyArray;
    private TextView tv_DetailScript;
    private TextView tv_range;

    /**
     * Read from the "RentId" intent extra; sent with the detail request and passed on to
     * Reward_Near, and null if the extra is absent.
     */
    private String rentId;

    /**
     * Share text and the landlord's number stay null until a successful response fills them, so
     * sharing before then sends null values.
     */
    private String title;
    private String shareURL;
    private String phoneNumber;
    /**
     * Parsed from the response for the map screen; they remain 0.0 until onRewardDetailSuccess
     * sets them.
     */
    private double lat;
    private double lng;

    private HouseService houseService;
    private UserService userService;
    private ImageHelp imageHelp;
    private Tools_2 tools;
    // Share
    private IWXAPI api;
    private Tencent mTencent;
    private String description;

    private Handler Get_Reward_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward__detail);

        // Init must run first: BindData uses the services and tools it creates, and the response
        // callbacks write to the views it looks up.
        Init();
        BindData();
        InitPopup();
    }

    /**
     * 地图图片控件
     */
    static ImageView getLocationImageView(Reward_Detail activity) {
        // Lets the image callback classes in this package reach the private map view; returns null
        // if called before Init.
        return activity.iv_location;
    }

    /**
     * 房屋图片容器
     */
    static LinearLayout getHouseImagesLayout(Reward_Detail activity) {
        // Same access for the house-photo container; null before Init.
        return activity.ll_house_images;
    }

    /**
     * 初始化组件
     */
    private void Init() {
        tv_rent_money = (TextView) findViewById(R.id.tv_rent_money);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        ll_near = (LinearLayout) findViewById(R.id.ll_near);
        ll_house_images = (LinearLayout) findViewById(R.id.ll_house_images);
        ll_contact_landlord = (LinearLayout) findViewById(R.id.ll_contact_landlord);
        sv_reward = (ScrollView) findViewById(R.id.sv_reward);

        tv_reward_title = (TextView) findViewById(R.id.tv_reward_title);
        tv_rent_money = (TextView) findViewById(R.id.tv_rent_money);
        tv_house_layout = (TextView) findViewById(R.id.tv_house_layout);
        tv_Decoration = (TextView) findViewById(R.id.tv_Decoration);
        tv_house_type = (TextView) findViewById(R.id.tv_house_type);
        tv_Director = (TextView) findViewById(R.id.tv_Director);
        tv_Area = (TextView) findViewById(R.id.tv_Area);
        tv_Floor = (TextView) findViewById(R.id.tv_Floor);
        tv_PropertyArray = (TextView) findViewById(R.id.tv_PropertyArray);
        tv_DetailScript = (TextView) findViewById(R.id.tv_DetailScript);
        tv_range = (TextView) findViewById(R.id.tv_range);

        rentId = getIntent().getStringExtra("RentId");

        houseService = new HouseService();
        userService = new UserService();
        tools = new Tools_2();
        imageHelp = new ImageHelp();
        // 微信第一步注册
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // 实例化QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        // One listener serves all five clickable views and tells them apart by view id in onClick.
        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        iv_share.setOnClickListener(onclickListenner);
        iv_location.setOnClickListener(onclickListenner);
        ll_near.setOnClickListener(onclickListenner);
        ll_contact_landlord.setOnClickListener(onclickListenner);
    }

    /**
     * 初始化分享的弹出层
     */
    private void InitPopup() {
        // 实例化标题栏弹窗
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(this, "发送给微信好友", R.mipmap.wechat_gray, "wechat"));
        titlePopup.addAction(new ActionItem(this, "分享到朋友圈", R.mipmap.friend_gray, "friend"));
        titlePopup.addAction(new ActionItem(this, "发送给QQ好友", R.mipmap.qq_gray, "qq"));
        titlePopup.addAction(new ActionItem(this, "分享到QQ空间", R.mipmap.qzone_gray, "qzone"));

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // The item names given to addAction choose the target; "wechat" and "friend" map
                // to 0 and 1, which Wechat uses unchanged as the scene.
                if (item.itemName.equals("wechat")) {
                    Wechat(0);
                } else if (item.itemName.equals("friend")) {
                    Wechat(1);
                } else if (item.itemName.equals("qq")) {
                    QQ();
                } else if (item.itemName.equals("qzone")) {
                    QZone();
                }
            }
        });
    }

    /**
     * 获取抢赏详情成功回调
     *
     * @param data 返回的数据
     */
    @Override
    public void onRewardDetailSuccess(String data) {
        // Dismissed before RESULT is checked, so the dialog closes on both the SUCCESS and the
        // error branch.
        loadDialog.dismiss();

        // 数据处理
        String result = JsonHelp.Json(data, "RESULT");
        String reward = JsonHelp.Json(data, "REWARD");
        String images = JsonHelp.Json(data, "IMAGE_ARRAY");

        // Any RESULT other than SUCCESS only shows a toast; the scroll view and contact button are
        // made visible only on this branch.
        if (result.equals("SUCCESS")) {
            // UI
            sv_reward.setVisibility(View.VISIBLE);
            ll_contact_landlord.setVisibility(View.VISIBLE);

            // 结果解析
            List<JSONObject> image_lst = JsonHelp.JsonArray(images);

            // 抢赏标题
            tv_reward_title.setText(JsonHelp.Json(reward, "Title"));
            // 租金
            tv_rent_money.setText(Html.fromHtml("租金: <font color=\"#E54B00\"><b>  " + JsonHelp.Json(reward, "RentMoney") + "/月</b></font>" + "(付" + JsonHelp.Json(reward, "Deposit2") + "押" + JsonHelp.Json(reward, "Deposit1") + ")"));
            // 房型
            tv_house_layout.setText("房型: " + JsonHelp.Json(reward, "Layout1") + "室" + JsonHelp.Json(reward, "Layout2") + "厅" + JsonHelp.Json(reward, "Layout3") + "卫" + "(" + JsonHelp.Json(reward, "RentType") + ")");
            // 装修
            tv_Decoration.setText("装修: " + JsonHelp.Json(reward, "Decoration"));
            // 住宅
            tv_house_type.setText("住宅: " + JsonHelp.Json(reward, "HouseTypeName"));
            // 朝向
            tv_Director.setText("朝向: " + JsonHelp.Json(reward, "Director"));
            // 面积
            tv_Area.setText("面积: " + JsonHelp.Json(reward, "Area"));
            // 楼层
            tv_Floor.setText("楼层:  " + JsonHelp.Json(reward, "FloorIn") + "/" + JsonHelp.Json(reward, "FloorTotal"));
            // 配套设施
            tv_PropertyArray.setText(JsonHelp.Json(reward, "PropertyArray"));
            // 描述
            tv_DetailScript.setText(JsonHelp.Json(reward, "DetialScript"));
            // 区域地址
            tv_range.setText("地址：" + GetRange(JsonHelp.Json(reward, "Range1"), JsonHelp.Json(reward, "Range2"), JsonHelp.Json(reward, "Range3")));

            // 经纬度
            lat = Double.parseDouble(JsonHelp.Json(reward, "Latitude"));
            lng = Double.parseDouble(JsonHelp.Json(reward, "Longitude"));

            // 分享信息
            shareURL = JsonHelp.Json(reward, "ShareURL");
            title = JsonHelp.Json(reward, "Title");
            description = JsonHelp.Json(reward, "DetialScript");
            // PhoneNumber
            phoneNumber = JsonHelp.Json(reward, "PhoneNumber");
            // 地图图片
            imageHelp.SaveHttpImage(JsonHelp.Json(reward, "LocationImg"), "Tenant/House", new ImageHelp.UrlImageCallBack() {
                @Override
                public void getBitmap(Bitmap bmp) {
                    Log.e("TENANT", "加载地图图片");
                    iv_location.setImageBitmap(bmp);
                }
            });

            // One load per IMAGE_ARRAY entry; an entry whose "Src" cannot be read throws into the
            // catch, is skipped, and the loop goes on with the next one.
            for (int i = 0; i < image_lst.size(); i++) {
                try {
                    imageHelp.SaveHttpImage(image_lst.get(i).getString("Src"), "Tenant/House", new ImageHelp.UrlImageCallBack() {
                        @Override
                        public void getBitmap(Bitmap bmp) {
                            // Each delivered bitmap gets its own full-width 200dp-tall ImageView
                            // with a 5dp top margin, appended to ll_house_images in the order the
                            // callbacks arrive.
                            ImageView img = new ImageView(Reward_Detail.this);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools_2.dipTopx(Reward_Detail.this, 200));
                            layoutParams.topMargin = Tools_2.dipTopx(Reward_Detail.this, 5);
                            img.setLayoutParams(layoutParams);
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            img.setImageBitmap(bmp);

                            ll_house_images.addView(img);
                        }
                    });
                }
                catch (Exception ex) {
                }
            }
        } else {
            Tools_2.Toast_S(Reward_Detail.this, "处理时发生异常,请重启租客利器再试.");
        }
    }

    /**
     * 获取抢赏详情失败回调
     *
     * @param message 异常提示
     */
    @Override
    public void onRewardDetailFailure(String message) {
        // Only the network-failure toast is shown; the detail views keep their layout state and
        // the stored fields stay unset.
        loadDialog.dismiss();
        Tools_2.Toast_S(Reward_Detail.this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * 加载数据绑定
     */
    private void BindData() {
        // Without a network no request is sent and no dialog is created, so loadDialog stays null
        // and no detail callback is triggered from here.
        if (!tools.NetWork()) {
            Tools_2.Toast_S(Reward_Detail.this, "当前无网络连接.");
        } else {
            // Records the view as a user operation before the request goes out.
            userService.AddOperation("悬赏招租", "查看悬赏招租详情");

            // 加载数据
            loadDialog = ProgressDialog.show(Reward_Detail.this, "加载中", "正在加载数据,请稍后.");

            // Passes this activity as the callback, so the response lands in onRewardDetailSuccess
            // or onRewardDetailFailure.
            houseService.GetRewardDetail(rentId, Reward_Detail.this);
        }
    }

    /**
     * 获取区域地址
     */
    private String GetRange(String range1, String range2, String range3) {
        // Falls back from range3 to range2 to range1: ("A","B","C") gives "C", ("A","B","") gives
        // "B", ("A","","") gives "A", and all empty gives "". A null range3, or a null range2 that
        // is reached, throws on equals.
        String return_value = range3;

        if (range3.equals("")) {
            return_value = range2;
        }
        if (return_value.equals("")) {
            return_value = range1;
        }

        return return_value;
    }

    /**
     * Wechat
     */
    private void Wechat(int friend) {
        // friend is 0 from the "wechat" popup item and 1 from the "friend" item; the same value
        // becomes req.scene below, so it chooses both the logged label and the WeChat target.
        if (friend == 0) // friend
        {
            userService.AddOperation("分享悬赏招租", "微信好友");
        } else  // Group
        {
            userService.AddOperation("分享悬赏招租", "朋友圈");
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The bundled share logo is decoded and converted to bytes as the thumbnail; the true
        // argument tells the SDK helper to recycle the bitmap after converting it.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A transaction string of "webpage" followed by the current milliseconds lets the SDK
        // match its reply to this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = friend;

        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond count as a string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * QQ
     */
    private void QQ() {
        userService.AddOperation("分享悬赏招租", "QQ");

        Bundle params = new Bundle();
        // QQ takes the logo as a single imageUrl string, while QZone below takes a list under the
        // same key.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", shareURL);
        params.putString("imageUrl", "http://share.example:6001/images/share_logo.png");
        params.putString("appName", "租客利器");
        mTencent.shareToQQ(Reward_Detail.this, params, new BaseUIListener(this));
    }

    /**
     * QZone
     */
    private void QZone() {
        userService.AddOperation("分享悬赏招租", "QQ空间");

        // Qzone expects imageUrl as a string list, so the single logo URL is wrapped in a
        // one-element list.
        ArrayList<String> img = new ArrayList<>();
        img.add("http://share.example:6001/images/share_logo.png");

        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", shareURL);
        params.putStringArrayList("imageUrl", img);

        mTencent.shareToQzone(this, params, new BaseUIListener(this));
    }

    /**
     * OnClickListenner
     */
    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids not registered in Init fall to the default
            // branch and do nothing.
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // Closes this screen and returns to the previous activity.
                    Reward_Detail.this.finish();
                    break;

                case R.id.iv_share:
                    // Anchors the share popup built in InitPopup to the share icon.
                    titlePopup.show(v);
                    break;

                case R.id.iv_location:
                    // The map screen receives the coordinates as double extras "Lat" and "Lng";
                    // before a successful load both are 0.0.
                    Intent to_amap = new Intent(Reward_Detail.this, Amap.class);

                    to_amap.putExtra("Lat", lat);
                    to_amap.putExtra("Lng", lng);

                    startActivity(to_amap);
                    break;

                case R.id.ll_near:
                    Intent to_near_array = new Intent(Reward_Detail.this, Reward_Near.class);

                    // The nearby list receives the same RentId this screen was opened with.
                    to_near_array.putExtra("RentId", rentId);

                    startActivity(to_near_array);
                    break;

                case R.id.ll_contact_landlord:
                    // Logs the contact action, then ACTION_CALL dials phoneNumber directly, which
                    // Android permits only when the app holds the CALL_PHONE permission.
                    Reward_Detail.this.userService.AddOperation("悬赏招租", "联系房东");

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);

                    break;

                default:
                    break;
            }
        }
    }
}
