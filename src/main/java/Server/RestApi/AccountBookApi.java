/*
 * Syncs the user's account-book entries and entry types with a REST server and copies fetched data
 * into the local AccountBook store. Each public method reads the user id from Parameters, builds
 * request params, sends them through a new ApiUtil, and reports the outcome through one success or
 * failure method of the given callback. A non-200 status, a Result other than SUCCESS, or an
 * overridden onFailure path reports failure. The two fetch methods write each returned row
 * locally. When every row was stored, they send a local LOAD_ACCOUNT_ACTION broadcast, decided by
 * the shared counters infoNum and typeNum.
 */
package Server.RestApi;

import Common.Parameters;

import DB.AccountBook;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Server.RestApi.CallBack.accountBook.ABookGetCallBack;
import Server.RestApi.CallBack.accountBook.AbookAddCallBack;
import Server.RestApi.CallBack.accountBook.AbookAddTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookDeleteCallBack;
import Server.RestApi.CallBack.accountBook.AbookDeleteTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookGetTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookUpdateCallBack;
import Server.RestApi.CallBack.accountBook.AbookUpdateTypeCallBack;

import Tools.JsonHelp;
import Tools.MathHelp;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import synorel.com.tenant.App;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps its counters and local store between a request and its asynchronous reply, so
 * the handlers below update fields of the object that started the call.
 */
public class AccountBookApi {
    /**
     * Number of fetched entries that InsertAccountBook stored with a result above zero; it counts
     * only the rows of the latest successful getAccountBook reply.
     */
    private long infoNum=0;
    /**
     * Number of types stored locally. insertSysType sets it to 17 before the request, and each
     * server type stored adds one, so a reply of 5 types that all store ends at 22.
     */
    private long typeNum=0;
    /**
     * Local store used by insertSysType and by getAccountBook's handler, built from the
     * application context when this object is created.
     */
    private AccountBook abook = new AccountBook(App.getAppContext());
    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app for this
     * exact action string receive it.
     */
    private final String LOAD_ACCOUNT_ACTION = "android.com.example.broadcastreceiver.action.LOAD_ACCOUNT_ACTION";

    //根据用户id查询这个用户在线的账本详情
    public void getAccountBook(final ABookGetCallBack callBack) {
        // The user id is read when the call starts, not when the reply arrives.
        String UserId = Parameters.GetUserId();
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        params.put("UserId",UserId);
        httpClinet.get(ApiUtil.rest_GETACCOUNTBOOK , params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // onSuccess is reached for any 2xx reply, but only exactly 200 continues. Another
                // code such as 201 reports failure.
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    String json = response.toString();
                    // The reply is serialized back to text and its Result field is read through
                    // JsonHelp; only the exact string SUCCESS counts.
                    if (JsonHelp.Json(json,"Result").equals("SUCCESS")) {
                        // Reset for each reply so the count reflects only this batch and can be
                        // compared with its size below.
                        infoNum = 0;
                        String msg = JsonHelp.Json(json,"Details");
                        // Details holds the array of entries; each element becomes one
                        // AccountBookInfo filled from Id, TemplateId, Money, Remark and
                        // RecordTime.
                        List<JSONObject> lst = JsonHelp.JsonArray(msg);
                        for (int i=0;i<lst.size();i++) {
                            AccountBookInfo info = new AccountBookInfo();
                            try {
                                info.setBookId(lst.get(i).getInt("Id"));
                                info.setAccountBookTypeID(lst.get(i).getInt("TemplateId"));
                                info.setAccount(lst.get(i).getDouble("Money"));
                                info.setRemake(lst.get(i).getString("Remark"));
                                info.setCreateTime(lst.get(i).getString("RecordTime"));
                                // RecordTime must start with a year-month-day date joined by '-'
                                // and followed by a space. The part before the first space is
                                // split on '-' and read as year, month and day in that order. The
                                // catch below handles only JSONException, so RecordTime has to
                                // follow this form.
                                String[] dateParts = info.getCreateTime().split(" ")[0].split("-");
                                info.setBookYear(Integer.parseInt(dateParts[0]));
                                info.setBookMonth(Integer.parseInt(dateParts[1]));
                                info.setBookDay(Integer.parseInt(dateParts[2]));
                                // A positive return from InsertAccountBook counts as stored; a row
                                // the store rejects is skipped without failing the whole call.
                                if (abook.InsertAccountBook(info) > 0) {
                                    infoNum ++;
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                // A row with a missing or mistyped field stops the loop. Rows
                                // already inserted stay in the store, no broadcast is sent, and
                                // only failure is reported.
                                callBack.onGetAbookFailure();
                                return;
                            }
                        }
                        // The broadcast goes out only when every row stored: 3 rows with 3
                        // positive inserts gives 3 == 3, and an empty Details list gives 0 == 0.
                        // Success is reported in both cases, with or without the broadcast.
                        if (infoNum == lst.size()) {
                            Intent intent = new Intent();
                            intent.setAction(LOAD_ACCOUNT_ACTION);
                            LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);
                        }
                        callBack.onGetAbookSuccess();
                    } else {
                        callBack.onGetAbookFailure();
                    }
                } else {
                    callBack.onGetAbookFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onGetAbookFailure();
            }
        });
    }

    //获取账本类型
    public void getAccontType(final AbookGetTypeCallBack callBack) {
        String UserId = Parameters.GetUserId();
        // Seeds the 17 built-in types locally and sets typeNum to 17 before the request is sent.
        // The count check in the handler depends on that starting value.
        insertSysType();
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        // This endpoint takes the key UserID, while the other calls send UserId.
        params.put("UserID",UserId);
        httpClinet.get(ApiUtil.rest_GETACCOUNTTYPE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    String json = response.toString();
                    if (JsonHelp.Json(json,"Result").equals("SUCCESS")) {
                        // The type list arrives under Temps rather than Details.
                        String msg = JsonHelp.Json(json,"Temps");
                        List<JSONObject> lst = JsonHelp.JsonArray(msg);
                        // A separate AccountBook instance writes the server types, but the count
                        // still goes to the shared typeNum field.
                        AccountBook abook = new AccountBook(App.getAppContext());
                        for (int i=0;i<lst.size();i++) {
                            AccountTypeInfo typeInfo = new AccountTypeInfo();
                            try {
                                // Server fields map as follows: TempId to the type id, IconName to
                                // the image, TemplateName to the name, Type to the expense or
                                // income group, and Description to the remark.
                                typeInfo.setAccountBookTypeID(lst.get(i).getInt("TempId"));
                                typeInfo.setImageName(lst.get(i).getString("IconName"));
                                typeInfo.setTypeName(lst.get(i).getString("TemplateName"));
                                typeInfo.setBookType(lst.get(i).getInt("Type"));
                                typeInfo.setRemake(lst.get(i).getString("Description"));
                                if (abook.InsertAccountType(typeInfo) > 0) {
                                    typeNum ++;
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onGetAbookTypeFailure();
                                return;
                            }
                        }
                        // The 17 is the number of seeds from insertSysType. With 4 server types
                        // all stored, typeNum is 17 + 4 = 21, which equals 4 + 17, so the
                        // broadcast fires. One rejected insert leaves 20 and suppresses it.
                        if (typeNum == lst.size() + 17) {
                            Intent intent = new Intent();
                            intent.setAction(LOAD_ACCOUNT_ACTION);
                            LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);
                        }
                        callBack.onGetAbookTypeSuccess();
                    } else {
                        callBack.onGetAbookTypeFailure();
                    }
                }
                else {
                    callBack.onGetAbookTypeFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onGetAbookTypeFailure();
            }
        });
    }

    /**
     * Creates a custom type on the server only; nothing is written to the local store and the
     * callback gets no id. isExpend picks Type 0 with icon Custom, otherwise Type 1 with icon
     * CustomIn, the same 0/1 expense and income split the built-in types use.
     */
    public void AddNewBookType(boolean isExpend, int TempId, String IconName, String TemplateName, String Description,final AbookAddTypeCallBack callBack) {
        ApiUtil httpClient = new ApiUtil();
        RequestParams params = new RequestParams();
        String UserId = Parameters.GetUserId();
        params.put("UserId", UserId);
        params.put("TempId",TempId);
        params.put("TemplateName",TemplateName);
        if (isExpend) {
            params.put("Type", 0);
            params.put("IconName","Custom");
        }
        else {
            params.put("Type",1);
            params.put("IconName","CustomIn");
        }
        params.put("Description","");
        httpClient.post(ApiUtil.rest_ADDACCOUNTTYPE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    if (JsonHelp.Json(response.toString(), "Result").equals("SUCCESS")) {
                        callBack.onAddAbookTypeSuccess();
                    }
                    else {
                        callBack.onAddAbookTypeFailure();
                    }
                } else {
                    callBack.onAddAbookTypeFailure();
                }
            }

            // Called when the reply body cannot be read as a JSON object, so such replies also
            // report failure.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onAddAbookTypeFailure();
            }

            // With no reply at all, as when the network fails, the handler calls this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onAddAbookTypeFailure();
            }
        });
    }

    //更新账本类型
    public void UpdateAbookType(int TempID ,String TemplateName, final AbookUpdateTypeCallBack callBack) {
        // Renames a type on the server by its id and leaves the local copy unchanged. The id key
        // is spelled TempID here, while add and delete send TempId.
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        String UserId = Parameters.GetUserId();
        params.put("UserId", UserId);
        params.put("TempID",TempID);
        params.put("TemplateName",TemplateName);
        httpClinet.post(ApiUtil.rest_UPDATEACCOUNTTYPE,params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    if (JsonHelp.Json(response.toString(),"Result").equals("SUCCESS")) {
                        callBack.onUPdateTypeSuccess();
                    }
                    else {
                        callBack.onUPdateTypeFailure();
                    }
                }
                else {
                    callBack.onUPdateTypeFailure();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onUPdateTypeFailure();
            }
        });
    }

    //删除账本类型
    public void DeleteAbookType(int TempId, final AbookDeleteTypeCallBack callBack) {
        // Sent as a GET with both ids in the query string; the local type row is not removed here.
        ApiUtil httpClinet = new ApiUtil();
        String UserId = Parameters.GetUserId();
        RequestParams params = new RequestParams();
        params.put("UserId",UserId);
        params.put("TempId",TempId);
        httpClinet.get(ApiUtil.rest_DELETEACCOUNTTYPE,params,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    if (JsonHelp.Json(response.toString(),"Result").equals("SUCCESS")) {
                        callBack.onDeleteTypeSuccess();
                    }
                    else {
                        callBack.onDeleteTypeFailure();
                    }
                }
                else {
                    callBack.onDeleteTypeFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onDeleteTypeFailure();
            }
        });
    }

    /**
     * Adds an entry on the server. On success the reply's Id field is parsed to an int and passed
     * to onAddAbookSuccess; nothing is written locally here.
     */
    public void AddNewBook(int TemplateId, double Money, String Remark, String RecordTime, final AbookAddCallBack callBack) {
        ApiUtil httpClient = new ApiUtil();
        RequestParams params = new RequestParams();
        String UserId = Parameters.GetUserId();
        params.put("UserId", UserId);
        params.put("TemplateId",TemplateId);
        // Money is sent as the string MathHelp.getDoubleStr returns rather than as the raw double.
        params.put("Money",MathHelp.getDoubleStr(Money));
        params.put("RecordTime",RecordTime);
        params.put("Remark",Remark);
        httpClient.post(ApiUtil.rest_ADDACCOUNTBOOK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    String json = response.toString();
                    if (JsonHelp.Json(json,"Result").equals("SUCCESS")) {
                        // Id arrives as text and goes through Integer.parseInt, so it must be a
                        // whole number within int range.
                        String Id = JsonHelp.Json(json, "Id");
                        callBack.onAddAbookSuccess(Integer.parseInt(Id));
                    }
                    else {
                        callBack.onAddAbookFailure();
                    }
                }
                else {
                    callBack.onAddAbookFailure();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onAddAbookFailure();

            }

            // With no reply at all, as when the network fails, the handler calls this form.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onAddAbookFailure();
            }


        });
    }

    //更新账本详情
    public void UpdateAbook(int Id, int TemplateId, double Money, String Remark,String RecordTime, final AbookUpdateCallBack callBack) {
        // Sends every field of the entry, not just the changed ones, and the server finds the
        // entry by Id together with UserId.
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        String UserId = Parameters.GetUserId();
        params.put("UserId", UserId);
        params.put("Id", Id);
        params.put("TemplateId",TemplateId);
        params.put("Money",MathHelp.getDoubleStr(Money));
        params.put("Remark",Remark);
        params.put("RecordTime",RecordTime);
        httpClinet.post(ApiUtil.rest_UPDATEACCOUNTBOOK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    if (JsonHelp.Json(response.toString(),"Result").equals("SUCCESS")) {
                        callBack.onUPdateSuccess();
                    }
                    else {
                        callBack.onUPdateFailure();

                    }

                }
                else {
                    callBack.onUPdateFailure();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onUPdateFailure();

            }
        });

    }

    /**
     * Id is final so the anonymous handler can include it in the log line below. The delete is
     * sent as a GET with the ids in the query string.
     */
    public void deleteAbook(final int Id, final AbookDeleteCallBack callBack) {
        ApiUtil httpClinet = new ApiUtil();
        RequestParams params = new RequestParams();
        String UserId = Parameters.GetUserId();
        params.put("UserId",UserId);
        params.put("Id",Id);
        httpClinet.get(ApiUtil.rest_DELETEACCOUNTBOOK,params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode == ApiUtil.HTTP_RESPONSE_SUCCESS) {
                    // Both lines log at error level on every 200 reply, whatever Result says.
                    Log.e("abook删除账本信息",statusCode+" Id "+Id+response.toString());
                    Log.e("TENANT", "rest_DELETEACCOUNTBOOK onSuccess statusCode:" + statusCode + ",response:" + response.toString());
                    if (JsonHelp.Json(response.toString(),"Result").equals("SUCCESS")) {
                        callBack.onDeleteSuccess();
                    } else {
                        callBack.onDeleteFailure();
                    }

                }
                else {
                    callBack.onDeleteFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.onDeleteFailure();

            }
        });
    }

    /**
     * Builds 17 built-in types. Ids 1 to 13 have BookType 0, the expense group, and ids 14 to 17
     * have BookType 1, the income group. Each gets a type name and an icon name but no remark. The
     * insert results are not checked.
     */
    private void insertSysType() {
        //支出
        AccountTypeInfo info1 = new AccountTypeInfo();
        info1.setAccountBookTypeID(1);
        info1.setTypeName("餐饮");
        info1.setImageName("Eat");
        info1.setBookType(0);
        AccountTypeInfo info2 = new AccountTypeInfo();
        info2.setAccountBookTypeID(2);
        info2.setTypeName("水果零食");
        info2.setImageName("Fruits");
        info2.setBookType(0);
        AccountTypeInfo info3 = new AccountTypeInfo();
        info3.setAccountBookTypeID(3);
        info3.setTypeName("交通");
        info3.setImageName("Bus");
        info3.setBookType(0);
        AccountTypeInfo info4 = new AccountTypeInfo();
        info4.setAccountBookTypeID(4);
        info4.setTypeName("日常");
        info4.setImageName("Daily");
        info4.setBookType(0);
        AccountTypeInfo info5 = new AccountTypeInfo();
        info5.setAccountBookTypeID(5);
        info5.setTypeName("娱乐");
        info5.setImageName("Fun");
        info5.setBookType(0);
        AccountTypeInfo info6 = new AccountTypeInfo();
        info6.setAccountBookTypeID(6);
        info6.setTypeName("服饰");
        info6.setImageName("Clothes");
        info6.setBookType(0);
        AccountTypeInfo info7 = new AccountTypeInfo();
        info7.setAccountBookTypeID(7);
        info7.setTypeName("房租");
        info7.setImageName("Rent");
        info7.setBookType(0);
        AccountTypeInfo info8 = new AccountTypeInfo();
        info8.setAccountBookTypeID(8);
        info8.setTypeName("水电物业");
        info8.setImageName("Power");
        info8.setBookType(0);
        AccountTypeInfo info9 = new AccountTypeInfo();
        info9.setAccountBookTypeID(9);
        info9.setTypeName("人情礼物");
        info9.setImageName("Gift");
        info9.setBookType(0);
        AccountTypeInfo info10 = new AccountTypeInfo();
        info10.setAccountBookTypeID(10);
        info10.setTypeName("通讯");
        info10.setImageName("Phone");
        info10.setBookType(0);
        AccountTypeInfo info11 = new AccountTypeInfo();
        info11.setAccountBookTypeID(11);
        info11.setTypeName("旅行");
        info11.setImageName("Travel");
        info11.setBookType(0);
        AccountTypeInfo info12 = new AccountTypeInfo();
        info12.setAccountBookTypeID(12);
        info12.setTypeName("医疗");
        info12.setImageName("Healt");
        info12.setBookType(0);
        AccountTypeInfo info13 = new AccountTypeInfo();
        info13.setAccountBookTypeID(13);
        info13.setTypeName("学习");
        info13.setImageName("Study");
        info13.setBookType(0);
        //收入
        AccountTypeInfo info14 = new AccountTypeInfo();
        info14.setAccountBookTypeID(14);
        info14.setTypeName("工资");
        info14.setImageName("Salary");
        info14.setBookType(1);
        AccountTypeInfo info15 = new AccountTypeInfo();
        info15.setAccountBookTypeID(15);
        info15.setTypeName("兼职");
        info15.setImageName("PartJob");
        info15.setBookType(1);
        AccountTypeInfo info16 = new AccountTypeInfo();
        info16.setAccountBookTypeID(16);
        info16.setTypeName("理财");
        info16.setImageName("Finance");
        info16.setBookType(1);
        AccountTypeInfo info17 = new AccountTypeInfo();
        info17.setAccountBookTypeID(17);
        info17.setTypeName("其他");
        info17.setImageName("OtherIncome");
        info17.setBookType(1);
        abook.InsertAccountType(info1);
        abook.InsertAccountType(info2);

        abook.InsertAccountType(info3);
        abook.InsertAccountType(info4);

        abook.InsertAccountType(info5);
        abook.InsertAccountType(info6);
        abook.InsertAccountType(info7);
        abook.InsertAccountType(info8);
        abook.InsertAccountType(info9);
        abook.InsertAccountType(info10);
        abook.InsertAccountType(info11);
        abook.InsertAccountType(info12);
        abook.InsertAccountType(info13);
        abook.InsertAccountType(info14);
        abook.InsertAccountType(info15);
        abook.InsertAccountType(info16);
        abook.InsertAccountType(info17);
        // Set to 17 whatever the inserts above returned. The seed list, this value and the + 17
        // check in getAccontType have to change together.
        typeNum = 17;

    }
}
