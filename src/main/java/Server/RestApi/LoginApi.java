/*
 * Registers a user by phone or by email, posting the credentials plus a verification code, OS,
 * token and version to the registration service through ApiUtil. Both methods apply one reply
 * rule. A reply with status ApiUtil.HTTP_RESPONSE_SUCCESS whose Result field reads exactly SUCCESS
 * is passed whole to onRegisterSuccess. Any other Result value, any other status and any transport
 * failure go to onRegsiterFailure instead. Each call builds its own client and parameters, so
 * nothing is shared between calls.
 */
package Server.RestApi;

import Server.RestApi.CallBack.userLogin.UserRegisterCallBack;

import Tools.JsonHelp;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginApi {

    /**
     * Parameter keys are sent exactly as written, including the lowercase token beside the
     * capitalized others; the versoin argument fills the Version field.
     */
    public void getPhoneResister(String phone,String password,String code, String token, String os,String versoin, final UserRegisterCallBack callBack) {
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        params.put("Phone",phone);
        params.put("Password", password);
        params.put("Code",code);
        params.put("OS",os);
        params.put("token", token);
        params.put("Version", versoin);
        httpClinet.post("http://ws-tenant-regist.rental.example:6001/User/PhoneRegister", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode==ApiUtil.HTTP_RESPONSE_SUCCESS){
                    Log.e("userPhone注册",response.toString());
                    String json=response.toString();
                    // The comparison is case-sensitive, so a Result of "success" is still treated
                    // as a failure.
                    if (JsonHelp.Json(json,"Result").equals("SUCCESS")){
                        callBack.onRegisterSuccess(response.toString());
                    }else{
                        // The caller gets only the Result value as the reason, not the whole
                        // reply.
                        callBack.onRegsiterFailure(JsonHelp.Json(json, "Result"));
                    }
                }else{
                    // Any other status passes the whole reply text along as the failure message.
                    callBack.onRegsiterFailure(response.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // String.valueOf turns a missing error body into the text "null" instead of
                // throwing.
                callBack.onRegsiterFailure(String.valueOf(errorResponse));
                Log.e("userPhone注册失败", String.valueOf(errorResponse));
            }
        });
    }

    /**
     * Mirrors getPhoneResister, with Email in place of Phone and the EmailRegister path; unlike
     * the phone variant, its failure handler does not log.
     */
    public void getEmailResister(String email,String password,String code,String token,String os,String versoin, final UserRegisterCallBack callBack) {
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        params.put("Email",email);
        params.put("Password",password);
        params.put("Code",code);
        params.put("OS",os);
        params.put("token", token);
        params.put("Version", versoin);
        httpClinet.post("http://ws-tenant-regist.rental.example:6001/User/EmailRegister", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode==ApiUtil.HTTP_RESPONSE_SUCCESS){
                    Log.e("userEmial注册",response.toString());
                    String json=response.toString();
                    // Same rules as the phone variant: exact SUCCESS gives the full reply,
                    // otherwise only the Result value is reported.
                    if (JsonHelp.Json(json,"Result").equals("SUCCESS")){
                        callBack.onRegisterSuccess(response.toString());
                    }else{
                        callBack.onRegsiterFailure(JsonHelp.Json(json, "Result"));
                    }
                }else{
                    callBack.onRegsiterFailure(response.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A missing error body again reaches the caller as the text "null".
                callBack.onRegsiterFailure(String.valueOf(errorResponse));
            }
        });
    }
}
