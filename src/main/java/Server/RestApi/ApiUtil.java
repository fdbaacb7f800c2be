/*
 * Holds the server endpoint URLs and the chat message type tags, and wraps one AsyncHttpClient per
 * instance with GET and POST helpers. A caller creates an ApiUtil, may set a timeout, then calls
 * get or post with a handler that receives the reply asynchronously. Passing null params sends the
 * request through the client's url-only form.
 */
package Server.RestApi;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ApiUtil {

    /**
     * Handlers compare the reply status with this value, so only HTTP 200 counts as success.
     */
    public static final int HTTP_RESPONSE_SUCCESS = 200;

    public static final String RESPONSE_FAILURE = "请求失败,返回码:";

    /**
     * Each ApiUtil builds its own client, so a timeout set on one instance does not affect the
     * others.
     */
    public AsyncHttpClient client;

    public static final String rest_im_token = "http://chat.example/IMToken";
    public static final String rest_gnsc = "http://chat.example/GNSC";
    public static final String rest_ds = "http://chat.example/DS";
    public static final String rest_da = "http://chat.example/DA";
    public static final String rest_tsl = "http://chat.example/TSL";
    public static final String rest_ghsc = "http://chat.example/GHSC";
    public static final String rest_ghscc = "http://chat.example/GHSCC";
    public static final String rest_uscs = "http://chat.example/USCS";
    //注册
    public static final String rest_EMAILREGISTER = "http://ws-tenant-regist.example:6001/User/EmailRegister";
    public static final String rest_PHONEREGISTER = "http://ws-tenant-regist.example:6001/User/PhoneRegister";
    //账本相关
    public static final String rest_GETACCOUNTBOOK = "http://ws-tenant-regist.example:6001/AccountBook/GetAccountDetail";
    public static final String rest_UPDATEACCOUNTBOOK = "http://ws-tenant-regist.example:6001/AccountBook/UpdateAccountDetail";
    public static final String rest_ADDACCOUNTBOOK = "http://ws-tenant-regist.example:6001/AccountBook/AddAccountDetail";
    public static final String rest_DELETEACCOUNTBOOK = "http://ws-tenant-regist.example:6001/AccountBook/DeleteAccountDetail";

    //账本类型相关
    public static final String rest_GETACCOUNTTYPE = "http://ws-tenant-regist.example:6001/AccountBook/GetAccountTemplate";
    public static final String rest_UPDATEACCOUNTTYPE = "http://ws-tenant-regist.example:6001/AccountBook/UpdateAccountTemplate";
    public static final String rest_ADDACCOUNTTYPE = "http://ws-tenant-regist.example:6001/AccountBook/AddAccountTemplate";
    public static final String rest_DELETEACCOUNTTYPE = "http://ws-tenant-regist.example:6001/AccountBook/DeleteAccountTemplate";



    //聊天-文本消息
    public static final String Message_Of_Text = "TEXT";
    //聊天-语音消息
    public static final String Message_Of_Voice = "VOICE";
    //聊天-图片消息
    public static final String Message_Of_Image = "IMAGE";
    //聊天-视频消息
    public static final String Message_Of_Video = "VIDEO";




    public ApiUtil() {
        client = new AsyncHttpClient();
    }

    public void setTimeout(int timetou) {
        client.setTimeout(timetou);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler res) {
        // Null params uses the client's overload without params instead of passing null through.
        if (params == null) {
            client.get(url, res);
        }
        else {
            client.get(url,params,res);
        }
        return;
    }

    //用于通过URL参数中附带的值来获取获取JSON格式的HTTP响应
    public void get(String url, RequestParams params, final JsonHttpResponseHandler res) {
        // Java selects this overload over the AsyncHttpResponseHandler one whenever a
        // JsonHttpResponseHandler is passed, because its parameter type is more specific. An
        // exception thrown while starting such a request is logged under the TENANT tag instead of
        // propagating.
        try {
            if (params == null) {
                client.get(url, res);
            }
            else {
                client.get(url, params, res);
            }
        }catch (Exception ex){
            Log.e("TENANT", "get error :" + ex.getMessage());
        }
    }

    //直接获取二进制HTTP响应.
    public void get(String url, BinaryHttpResponseHandler bHandler) {
        // Takes no params, and the reply body is delivered to bHandler as raw bytes.
        client.get(url, bHandler);
    }

    //一般的请求
    public void post(String url, RequestParams params, JsonHttpResponseHandler res) {
        // Unlike the JSON get, this has no try/catch, so an exception thrown while starting the
        // request reaches the caller.
        if (params == null) {
            client.post(url, res);
        }
        else {
            client.post(url, params, res);
        }
    }

}
