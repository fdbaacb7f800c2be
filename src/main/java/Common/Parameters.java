/*
 * Holds app-wide constants (log tag, messages shown to the user, share texts and links, broadcast
 * action names, app IDs) and two helpers that read the login state and user id through the DB
 * classes. Each helper builds a new DB object on the application context per call, so they can run
 * from anywhere without a passed Context.
 */
package Common;

import DB.User;

import synorel.com.tenant.App;

public class Parameters {
	public static final String Log_Tag = "TENANT";
	public static final String PackageName = "synorel.com.tenant";
	public static final String APP_Store = "网盘";
	public static final String APP_Update_URL = "http://www.tenant-app.example";
	public static final String Version = "1.2.1";
	public static final String Error_MSG = "发生异常,请重启租客利器再试.";
	public static final String Server_Error_MSG = "请求服务器失败,请检查您的网络.";
	public static final String No_Network = "当前无网络连接.";
	public static final String OS = "2";
	public static final int Chat_Max_Length = 250;
	public static final String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String AskCode_URL = "http://www.landlord-app.example";
	public static final String AskCode_Logo = "http://ws.landlord-app.example:6001/images/landlord_share_logo.png";
	public static final String AskCode_Title = "房东利器";
	public static final String AskCode_Content1 = "五星手机应用，轻松管理出租房产，房东必备。";
	public static final String AskCode_Content2 = "房东你好,强烈推荐你使用房东利器！与租客绑定后可以很非常便捷地管理出租屋、收发通知、每月账单等功能。";
	public static final String Share_Title = "租客利器";
	public static final String Share_URL = "http://www.tenant-app.example";
	public static final String Share_Logo = "http://ws.landlord-app.example:6001/images/share_logo.png";
	public static final String Share_Content = "安卓商店5星应用,超好用,完全免费,租客必备!";
	public static final String Tencent_APP_ID = "YOUR_TENCENT_APP_ID";
	/***
	 * 请求HTTP请求异常
	 */
	public static final String Http_Request_Error = "HTTP_REQUEST_ERROR";
	/***
	 * Rong IM 广播 
	 */
	public static final String Broadcast_RongIM_Chat = "tenant.RongIM_Chat_Broadcast";
	/***
	 * 下拉刷新聊天记录广播
	 */
	public static final String Broadcast_Down_Pull_RefreshChat = "tenant.DownPullRefreshChat";
	/**
	 * Reads the stored record afresh on each call, so a change saved elsewhere is seen at once.
	 */
	public static int GetLoginStatus(){
		return new DB.System(App.getAppContext()).GetSystem().login_status;
	}
	/**
	 * PublicMethod's token upload treats an empty user_id from here as no logged-in user and skips
	 * sending the token.
	 */
	public static String GetUserId(){
		return new User(App.getAppContext()).GetUser().user_id;	
	}
}
