/*
 * Syncs a tenant's landlord bindings, notices and bills from web services into local tables, and
 * relays one-off bind and detail queries to callbacks. The three sync methods read the current
 * user id from the local User table and skip the request when it is empty. On success they parse
 * the whole JSON array before clearing and refilling their table, then announce the change with an
 * app broadcast. Landlord sync also caches each landlord's icon in an SD-card folder under a name
 * built by cacheFileName, while the callback methods pass raw reply text through without parsing.
 */
package Server.WebService;

import DB.Bill;
import DB.LandLord;
import DB.Notice;
import DB.User;

import Server.WebService.CallBack.BillDetailCallBack;
import Server.WebService.CallBack.BindCallBack;
import Server.WebService.CallBack.NoticeDetailCallBack;

import Tools.DateHelp;
import Tools.FileCacheInSD;
import Tools.ImageHelp;
import Tools.JsonHelp;
import Tools.StringHelp;

import android.content.Intent;
import android.util.Log;

import synorel.com.tenant.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandLordService {
    /**
     * Sends tenantId and the bind code to BindLandLord and hands back the reply text unparsed; no
     * local table is touched here, so a separate GetBindLandLord call is what refreshes the stored
     * list.
     */
    public void BindLandLord(String userid, String code, final BindCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String,Object> parameters = new HashMap<String, Object>();
        parameters.put("tenantId",userid);
        parameters.put("code", code);
        webServiceUtil.WebService("http://ws-bind.rental.example:5001/bind.asmx", "BindLandLord", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onBindSuccess(object.toString());
            }

            @Override
            public void onFailure(String msg) {
                callBack.onBindFailure(msg);
            }
        });
    }

    /**
     * loadbroadcast sends tenant.GetLandLord only after a successful reply; pullbroadcast sends
     * tenant.DownRefreshLandLord after any reply, success or failure. With no stored user id, no
     * request is made and neither broadcast is sent.
     */
    public void GetBindLandLord(boolean loadbroadcast,boolean pullbroadcast) {
        final WebServiceUtil webServiceUtil = new WebServiceUtil();
        final LandLord dal_landlord = new LandLord(App.getAppContext());
        final User dal_user = new User(App.getAppContext());
        String userId = dal_user.GetUser().user_id;
        if (userId.length() > 0) {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("tenantId", userId);
            webServiceUtil.WebService("http://ws-bind.rental.example:5001/bind.asmx", "GetBindLandLord", parameters, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(Object object) {
                    // JsonHelp.JsonArray turns the reply text into one JSONObject per bound
                    // record.
                    List<JSONObject> lst = JsonHelp.JsonArray(object.toString());

                    // Every record is read before the stored ones are replaced, so a bad record
                    // leaves them as they were.
                    List<Model.LandLord> landlords = new ArrayList<Model.LandLord>();
                    try {
                        // Landlord ids already seen in this reply, so an icon shared by several
                        // records is checked and downloaded once; every record is still stored.
                        List<String> landlordIds = new ArrayList<String>();
                        for (int i = 0; i < lst.size(); i++) {
                            Model.LandLord landlord = new Model.LandLord();
                            landlord.customer_id = lst.get(i).getString("CustomerId");
                            landlord.landlord_id = lst.get(i).getString("LandLordId");
                            landlord.house_name = lst.get(i).getString("HouseName");
                            landlord.room_name = lst.get(i).getString("RoomName");
                            // Counts arrive as strings and go through Integer.parseInt; a
                            // non-numeric value throws NumberFormatException, which is caught
                            // below and abandons the whole reply.
                            landlord.notice_read_count = Integer.parseInt(lst.get(i).getString("NoticeRead"));
                            landlord.notice_unread_count = Integer.parseInt(lst.get(i).getString("NoticeUnRead"));
                            landlord.bill_read_count = Integer.parseInt(lst.get(i).getString("BillRead"));
                            landlord.bill_unread_count = Integer.parseInt(lst.get(i).getString("BillUnRead"));
                            landlord.reward_count = Integer.parseInt(lst.get(i).getString("Reward"));
                            landlord.landlord_confrim = Integer.parseInt(lst.get(i).getString("LandLordConfirm"));
                            landlord.tenant_confrim = Integer.parseInt(lst.get(i).getString("TenantConfirm"));
                            landlord.message_unread_count = Integer.parseInt(lst.get(i).getString("UnreadChat"));

                            String icon_url = lst.get(i).getString("IconUrl");
                            String icon_time = lst.get(i).getString("IconTime");
                            // cached icon file name: icon time followed by the last segment of the url
                            String[] strs = icon_url.split("/");
                            // Example: IconTime "123" with an IconUrl ending in /img/a.png gives
                            // "123a.png". The name is built before the empty check below; an empty
                            // url splits into one empty segment, so indexing never fails and the
                            // name is just the icon time.
                            String new_FileName = cacheFileName(icon_time+strs[strs.length - 1]);
                            // An empty url leaves icon_url at its default, so no cache name is
                            // stored for that record.
                            if(!StringHelp.IsNullOrEmpty(icon_url)){
                                landlord.icon_url = new_FileName;
                            }

                            if (!landlordIds.contains(landlord.landlord_id)) {
                                landlordIds.add(landlord.landlord_id);
                                if (!StringHelp.IsNullOrEmpty(icon_url)) {
                                    Log.e("TENANT", "newfilename:" + new_FileName + ",icon_url:" + icon_url);
                                    // The download runs only when no cached file of that name
                                    // exists. A new IconTime gives a new name and so a fresh
                                    // download, and this code removes no old file.
                                    if (FileCacheInSD.getImage("Tenant/DefaultCache", new_FileName) == null) {
                                        Log.e("TENANT", "文件不存在，开始下载");
                                        ImageHelp imagehelp = new ImageHelp();
                                        imagehelp.SaveHttpImage(icon_url, new_FileName, "Tenant/DefaultCache");
                                    }
                                }
                            }

                            Log.wtf("TENANT","landlord icon:"+landlord.icon_url);

                            landlords.add(landlord);
                        }
                        // Reached only when every record has parsed; an empty array still clears
                        // the table and inserts nothing.
                        dal_landlord.DeleteLandLord();
                        for (Model.LandLord landlord : landlords) {
                            dal_landlord.InsertLandLord(landlord);
                        }
                    } catch (JSONException | NumberFormatException ex) {
                        Log.e("TENANT", "landLordService GetBindLandLord 解析Json失败:" + ex.getMessage());
                    }
                    // Sent even when parsing failed, so listeners reload whatever the table
                    // currently holds.
                    if (loadbroadcast) {
                        App.getAppContext().sendBroadcast(new Intent("tenant.GetLandLord"));
                    }
                    if (pullbroadcast) {
                        App.getAppContext().sendBroadcast(new Intent("tenant.DownRefreshLandLord"));
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Log.e("TENANT", "landLordService GetBindLandLord onFailure:" + msg);
                    // The pull-to-refresh spinner stops on this broadcast, whatever the reply.
                    if (pullbroadcast) {
                        App.getAppContext().sendBroadcast(new Intent("tenant.DownRefreshLandLord"));
                    }
                }
            });
        }
    }

    /**
     * Turns a name into a single file name for the cache folder. Slashes and backslashes become
     * underscores, and a whole name of "." or ".." becomes "_" or "__". The result therefore holds
     * no separator and never names the current or parent folder. Example: "12a\b.png" becomes
     * "12a_b.png".
     */
    private static String cacheFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Replaces the stored notices with the tenant's list; a failed request only logs and sends no
     * broadcast.
     */
    public void GetNoticeListByTenantId() {
        final WebServiceUtil webServiceUtil = new WebServiceUtil();
        final Notice dal_notice = new Notice(App.getAppContext());
        final User dal_user = new User(App.getAppContext());
        String userId =  dal_user.GetUser().user_id;
        if(userId.length()>0) {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("tenantId", userId);
            parameters.put("noticeDetailId", "0");
            webServiceUtil.WebService("http://ws-bind.rental.example:5001/notice.asmx", "GetNoticeListByTenantId", parameters, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(Object object) {
                    List<JSONObject> lst = JsonHelp.JsonArray(object.toString());

                    List<Model.Notice> notices = new ArrayList<Model.Notice>();
                    try {
                        for (int i = 0; i < lst.size(); i++) {
                            Model.Notice notice = new Model.Notice();
                            // A missing field or wrong type throws JSONException, which drops the
                            // whole reply and leaves the stored notices unchanged.
                            notice.noticeId = lst.get(i).getInt("NoticeDetailId");
                            notice.customerId = lst.get(i).getString("CustomerId");
                            notice.title = lst.get(i).getString("title");
                            notice.status = lst.get(i).getInt("Status");
                            // CreateTime is read with the pattern yyyy-MM-dd HH:mm:ss, date and
                            // time together.
                            notice.createTime = DateHelp.PraseDate(lst.get(i).getString("CreateTime"), "yyyy-MM-dd HH:mm:ss");
                            notices.add(notice);
                        }
                        // Reached only after every notice has parsed; an empty array clears the
                        // table with nothing to insert.
                        dal_notice.DeleteNotice();
                        for (Model.Notice notice : notices) {
                            dal_notice.InsertNotice(notice);

                            // Broadcast once per inserted notice: three notices send three
                            // tenant.GetNotice intents, while an empty list clears the table
                            // without any broadcast.
                            App.getAppContext().sendBroadcast(new Intent("tenant.GetNotice"));
                        }
                    } catch (JSONException ex) {
                        Log.e("TENANT", "landLordService GetNoticeListByTenantId error:" + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Log.e("TENANT", "landLordService GetNoticeListByTenantId onFailure:" + msg);
                }
            });
        }
    }

    /**
     * Same sync pattern as GetNoticeListByTenantId, applied to bills from the bill service on its
     * own host.
     */
    public void GetBillByTenantIdAndBillId() {
        final WebServiceUtil webServiceUtil = new WebServiceUtil();
        final Bill dal_bill = new Bill(App.getAppContext());
        final User dal_user = new User(App.getAppContext());
        String userId =  dal_user.GetUser().user_id;
        if(userId.length()>0) {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("tenantId", userId);
            parameters.put("billId", "0");
            webServiceUtil.WebService("http://ws-bill.rental.example:9001/bill.asmx", "GetBillByTenantIdAndBillId", parameters, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(Object object) {
                    List<JSONObject> lst = JsonHelp.JsonArray(object.toString());

                    List<Model.Bill> bills = new ArrayList<Model.Bill>();
                    try {
                        for (int i = 0; i < lst.size(); i++) {
                            int BillId = lst.get(i).getInt("BillId");
                            String CustomerId = lst.get(i).getString("CustomerId");
                            // Rent and Total are read with getDouble into boxed Double values.
                            Double Rent = lst.get(i).getDouble("Rent");
                            Double Total = lst.get(i).getDouble("Total");
                            String Account = lst.get(i).getString("Account");
                            // Rent dates are date-only (yyyy-MM-dd), unlike CreateTime below,
                            // which also carries a time.
                            Date RentStart = DateHelp.PraseDate(lst.get(i).getString("RentStart"), "yyyy-MM-dd");
                            Date RentEnd = DateHelp.PraseDate(lst.get(i).getString("RentEnd"), "yyyy-MM-dd");
                            String Remark = lst.get(i).getString("Remark");
                            int Status = lst.get(i).getInt("Status");
                            Date CreateTime = DateHelp.PraseDate(lst.get(i).getString("CreateTime"), "yyyy-MM-dd HH:mm:ss");

                            Model.Bill bill = new Model.Bill();
                            bill.billId=BillId;
                            bill.customerId=CustomerId;
                            bill.rent=Rent;
                            bill.total=Total;
                            bill.account=Account;
                            bill.rent_start=RentStart;
                            bill.rent_end=RentEnd;
                            bill.remark=Remark;
                            bill.status=Status;
                            bill.createTime=CreateTime;

                            bills.add(bill);
                        }
                        // Reached only after every bill has parsed, so a JSONException leaves the
                        // stored bills as they were.
                        dal_bill.DeleteBill();
                        for (Model.Bill bill : bills) {
                            dal_bill.InsertBill(bill);

                            // As with notices, tenant.GetBill goes out once per inserted bill, and
                            // not at all for an empty list.
                            App.getAppContext().sendBroadcast(new Intent("tenant.GetBill"));
                        }
                    } catch (JSONException ex) {
                        Log.e("TENANT", "landLordService GetBillByTenantIdAndBillId error:" + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Log.e("TENANT", "landLordService GetBillByTenantIdAndBillId onFailure:" + msg);
                }
            });
        }
    }

    /**
     * Sends the id as a decimal string to TenantReadNoticeContent and passes the reply text
     * through unparsed; local notice rows are not updated here.
     */
    public void GetNoticeDetail(int noticeDetail,final NoticeDetailCallBack callBack){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("noticeDetailId", ""+noticeDetail);
        webServiceUtil.WebService("http://ws-bind.rental.example:5001/notice.asmx", "TenantReadNoticeContent", parameters,new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onNoticeDetailSuccess(object.toString());
            }
            @Override
            public void onFailure(String msg) {
                callBack.onNoticeDetailFailure(msg);
            }
        });
    }

    /**
     * Works like GetNoticeDetail, but calls TenantReadBillDetail on the bill service, keyed by
     * billId.
     */
    public void GetBillDetail(int billId,final BillDetailCallBack callBack){
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("billId", ""+billId);
        webServiceUtil.WebService("http://ws-bill.rental.example:9001/bill.asmx", "TenantReadBillDetail", parameters,new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onBillDetailSuccess(object.toString());
            }
            @Override
            public void onFailure(String msg) {
                callBack.onBillDetailFailure(msg);
            }
        });
    }

}
