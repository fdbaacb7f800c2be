/*
 * Sends chat requests over HTTP through ApiUtil and reports each outcome to the caller's callback.
 * IM_Token_Get GETs the IMToken address with a user's id, name and type; Chat_TSL_Get GETs the TSL
 * address and Chat_TSL_Post posts text or an image to that same address. Each method builds a
 * fresh ApiUtil and RequestParams, so calls share no state. In every handler a reply whose status
 * equals ApiUtil.HTTP_RESPONSE_SUCCESS goes to the success method as JSON text, and anything else,
 * including a transport failure, goes to the failure method with the status code in the message.
 */
package Server.RestApi;

import Server.RestApi.CallBack.IMTokenCallBack;
import Server.RestApi.CallBack.TSLCallBack;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChatApi {
    /**
     * The reply is logged before its status is checked, so even a reply that is then reported as a
     * failure appears in the log.
     */
    public void IM_Token_Get(String UserId, String Name,String UserType,final IMTokenCallBack callback) {
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        params.put("UserId", UserId);
        params.put("Name",Name);
        params.put("UserType", UserType);
        httpClinet.get("http://chat.rental.example/IMToken", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TENANT", "IM_Token_Get onSuccess " + response.toString());
                // Only the exact code in ApiUtil.HTTP_RESPONSE_SUCCESS counts; any other status
                // the library hands to onSuccess is reported as a failure, with a fixed prefix
                // followed by the code.
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    callback.onIMTokenSuccess(response.toString());
                } else {
                    callback.onIMTokenFailure("请求失败,返回码:" + statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onIMTokenFailure("IM_Token_Get onFailure statusCode:" + statusCode);
            }
        });
    }

    /**
     * Handled like IM_Token_Get, except that sender, receiver and content are the query parameters
     * and only the status code is logged.
     */
    public void Chat_TSL_Get(String SenderId, String ReceiverId, String Content, final TSLCallBack callback){
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        params.put("SenderId", SenderId);
        params.put("ReceiverId",ReceiverId);
        params.put("Content",Content);
        httpClinet.get("http://chat.rental.example/TSL", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TENANT", "Get onSuccess statusCode:"+statusCode);
                if(statusCode==ApiUtil.HTTP_RESPONSE_SUCCESS){
                    callback.onTSLSuccess(response.toString());
                }else{
                    callback.onTSLFailure("请求失败,返回码:"+statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onTSLFailure("Chat_TSL_Get onFailure statusCode:" + statusCode);
            }

        });
    }

    /**
     * ContentType must be non-null because equals is called on it. "TEXT" sends Content; "IMAGE"
     * sends file as a multipart part named Image under fileName and ignores Content; any other
     * value, or IMAGE with a null file, sends only the sender, receiver and ContentType fields.
     */
    public void Chat_TSL_Post(String SenderId, String ReceiverId, String Content, String ContentType, byte[] file, String fileName, final TSLCallBack callback){
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        params.put("SenderId", SenderId);
        params.put("ReceiverId",ReceiverId);
        params.put("ContentType",ContentType);
        if(ContentType.equals("TEXT")){
            params.put("Content",Content);
        }else if(ContentType.equals("IMAGE")){
            if (file != null) {
                params.put("Image", new ByteArrayInputStream(file), fileName);
            }
        }

        // Same address as Chat_TSL_Get but posted; the failure text names Chat_TSL_Post so the two
        // can be told apart in messages.
        httpClinet.post("http://chat.rental.example/TSL", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TENANT", "Post onSuccess statusCode:"+statusCode);
                if(statusCode==ApiUtil.HTTP_RESPONSE_SUCCESS){
                    callback.onTSLSuccess(response.toString());
                }else{
                    callback.onTSLFailure("请求失败,返回码:"+statusCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callback.onTSLFailure("Chat_TSL_Post onFailure statusCode:" + statusCode);
            }

        });
    }
}
