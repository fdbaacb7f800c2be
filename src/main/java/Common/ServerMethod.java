/*
 * Runs the tenant app's SOAP web-service calls, each on a new thread, and hands the outcome back
 * to the caller. Request-style methods build a parameter map, pass it to WebService (or to the
 * Tools_2 instance's method of the same name) and post one Message to the caller's Handler: what
 * is 1 with the raw response in obj, or -1 if anything threw. Sync-style methods read the current
 * user from the local DB, fetch landlords, notices or bills, replace the matching local table and
 * then send a broadcast Intent. The logging and version methods keep their once-only or
 * once-per-day state in the stored Model.System record.
 */
package Common;

import DB.Bill;
import DB.LandLord;
import DB.Notice;
import DB.User;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no per-call state, so one instance can start any number of calls at once. Each call gets
 * its own thread and its own parameter map.
 */
public class ServerMethod {
	/**
	 * Some methods send through this helper's WebService and others through this class's own
	 * WebService. Both are given the same URL, method name and parameter map.
	 */
	private Tools_2 tools;
	/**
	 * Used to open the DB helpers and to send the refresh broadcasts. Those broadcasts are sent
	 * from the worker threads.
	 */
	private Context context;

	/**
	 * Makes one Tools_2 for the life of the instance. Every later call shares it.
	 */
	public ServerMethod(Context context) {
		this.context = context;
		tools = new Tools_2();
	}

	/**
	 * Sends the profile fields under lower-case keys. Any null argument makes WebService throw
	 * when it calls toString on the value, so the handler then gets what == -1 and obj stays null.
	 */
	public void LoginByQQ(final String qq, final String nickName,
			final String signature, final String icon, final String address,
			final String os, final String token, final String version,
			final Handler handler) {
		// A raw Thread is started for each call, with no pooling, so nothing can cancel a request
		// once it has begun. The handler gets the reply on its own looper thread.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("qq", qq);
					parameters.put("nickName", nickName);
					parameters.put("signature", signature);
					parameters.put("icon", icon);
					parameters.put("address", address);
					parameters.put("os", os);
					parameters.put("token", token);
					parameters.put("version", version);
					// Blocks this worker thread until the reply arrives. The result is the
					// envelope's response object, which is passed on without parsing.
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx", "LoginByQQ",
							parameters);
					// Set only after obj is assigned, so what == 1 always comes with the server's
					// reply in obj.
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					// Sent from finally, so the handler receives exactly one message per call, on
					// success or on failure.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Unlike LoginByQQ, this sends the keys "OS" and "Version" capitalised. The names reach the
	 * server exactly as written here, so they must match what that service method expects.
	 */
	public void LoginByPhoneAndPWD(final String phoneNumber, final String pwd,
			final String token, final String os, final String version,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("phoneNumber", phoneNumber);
					parameters.put("password", pwd);
					parameters.put("token", token);
					parameters.put("OS", os);
					parameters.put("Version", version);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"LoginByPhoneAndPWD", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends only the phone number. PhoneVerification is the method that later sends a verifyCode
	 * for the same number, together with token, OS and Version.
	 */
	public void LoginByVerifyCode(final String phoneNumber,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("phoneNumber", phoneNumber);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"LoginByVerifyCode", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Posts the raw reply for a phone number and code pair, so the handler has to interpret it.
	 */
	public void PhoneVerification(final String phoneNumber,
			final String verifyCode, final String token, final String OS,
			final String Version, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("phoneNumber", phoneNumber);
					parameters.put("verifyCode", verifyCode);
					parameters.put("token", token);
					parameters.put("OS", OS);
					parameters.put("Version", Version);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"PhoneVerification", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Follows the same request shape as LoginByPhoneAndPWD, with the email address in place of the
	 * phone number.
	 */
	public void LoginByEmailAndPWD(final String email, final String password,
			final String token, final String OS, final String Version,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("email", email);
					parameters.put("password", password);
					parameters.put("token", token);
					parameters.put("OS", OS);
					parameters.put("Version", Version);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"LoginByEmailAndPWD", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends only the email address. EmailVerification is the method that carries the code for it.
	 */
	public void EmailLoginByVerifyCode(final String email, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("email", email);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"EmailLoginByVerifyCode", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void EmailVerification(final String email, final String verifyCode,
			final String token, final String OS, final String Version,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("email", email);
					parameters.put("verifyCode", verifyCode);
					parameters.put("token", token);
					parameters.put("OS", OS);
					parameters.put("Version", Version);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"EmailVerification", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The user record comes back unparsed in msg.obj, so the receiving handler decodes it.
	 */
	public void GetUserAllByUserId(final String userId, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("userId", userId);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"GetUserAllByUserId", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The new password is sent as given, with no client-side checks. The outcome is read by the
	 * handler.
	 */
	public void UpdatePassword(final String userId, final String password,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("userId", userId);
					parameters.put("password", password);
					msg.obj = WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"UpdatePassword", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Goes to the bind service rather than the user service, and the user id travels under the key
	 * "tenantId".
	 */
	public void BindLandLord(final String userId, final String code,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("tenantId", userId);
					parameters.put("code", code);
					msg.obj = WebService("http://ws-bind.rentapp.example:5001/bind.asmx", "BindLandLord",
							parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Refreshes the locally stored landlords for the current user. The two flags only choose which
	 * broadcasts go out once the attempt ends.
	 */
	public void GetBindLandLord(final boolean loadbroadcast,
			final boolean pullbroadcast) {
		final LandLord dal_landlord = new LandLord(this.context);
		final User dal_user = new User(this.context);
		// Reads the stored user on the calling thread. An empty user_id means no request is made
		// and no broadcast is sent at all.
		final String userId = dal_user.GetUser().user_id;
		if (userId.length() > 0){
			new Thread(new Runnable() {
				public void run() {
					try {
						HashMap<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("tenantId", userId);
						Object obj = WebService("http://ws-bind.rentapp.example:5001/bind.asmx",
								"GetBindLandLord", parameters);
						// Turns the reply text into a list of JSON records. A null reply makes
						// obj.toString() throw, and that lands in the catch below.
						List<JSONObject> lst = Tools_2
								.JsonArray(obj.toString());

						// Every record is read before the stored ones are replaced, so a bad
						// record leaves them as they were.
						List<Model.LandLord> landlords = new ArrayList<Model.LandLord>();
						for (int i = 0; i < lst.size(); i++) {
							Model.LandLord landlord = new Model.LandLord();
							landlord.customer_id = lst.get(i).getString(
									"CustomerId");
							landlord.landlord_id = lst.get(i).getString(
									"LandLordId");
							landlord.house_name = lst.get(i).getString(
									"HouseName");
							landlord.room_name = lst.get(i).getString(
									"RoomName");
	
							// The counts arrive as strings and are parsed. For example
							// "NoticeUnRead":"3" gives 3, while "3.0" or "" throws
							// NumberFormatException and abandons the whole refresh.
							landlord.notice_read_count = Integer.parseInt(lst
									.get(i).getString("NoticeRead"));
							landlord.notice_unread_count = Integer
									.parseInt(lst.get(i).getString("NoticeUnRead"));
							landlord.bill_read_count = Integer.parseInt(lst.get(i)
									.getString("BillRead"));
							landlord.bill_unread_count = Integer.parseInt(lst
									.get(i).getString("BillUnRead"));
							landlord.reward_count = Integer.parseInt(lst.get(i)
									.getString("Reward"));
							landlord.landlord_confrim = Integer.parseInt(lst
									.get(i).getString("LandLordConfirm"));
							landlord.tenant_confrim = Integer.parseInt(lst.get(i)
									.getString("TenantConfirm"));
							landlords.add(landlord);
						}
						// The table is cleared only after every record has parsed. An insert that
						// fails partway through still leaves only some of the new rows stored.
						dal_landlord.DeleteLandLord();
						for (Model.LandLord landlord : landlords) {
							dal_landlord.InsertLandLord(landlord);
						}
					} catch (Exception e) {
						// Failures are only logged. The caller learns nothing beyond the broadcast
						// below.
						Log.e("TENANT", "ServerMethod GetBindLandLord error:" + e.getMessage());
					} finally {
						//如果需要发送消息
						if (loadbroadcast){
							// This runs in finally, so listeners are told on failure too and must
							// re-read the table to see whether anything changed.
							context.sendBroadcast(new Intent("tenant.GetLandLord"));
						}
						//下拉刷新成功之后的返回
						if (pullbroadcast){
							context.sendBroadcast(new Intent("tenant.DownRefreshLandLord"));
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Replaces the stored notice list for the current user, then always broadcasts
	 * "tenant.GetNotice". Nothing happens when user_id is empty.
	 */
	public void GetNoticeListByTenantId() {
		final Notice dal_notice = new Notice(this.context);
		final User dal_user = new User(this.context);
		final String userId = dal_user.GetUser().user_id;
		if (userId.length() > 0){
			new Thread(new Runnable() {
				public void run() {
					try {

						HashMap<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("tenantId", userId);
						// The noticeDetailId is fixed at "0" for this listing request.
						parameters.put("noticeDetailId", "0");
						// Goes through the Tools_2 instance rather than this class's WebService.
						Object obj = tools.WebService("http://ws-bind.rentapp.example:5001/notice.asmx",
								"GetNoticeListByTenantId", parameters);
						List<JSONObject> lst = Tools_2
								.JsonArray(obj.toString());
						List<Model.Notice> notices = new ArrayList<Model.Notice>();
						for (int i = 0; i < lst.size(); i++) {
							Model.Notice notice = new Model.Notice();
							// org.json's getInt accepts a number, or a string that parses as one.
							// A missing key throws, and that aborts the refresh before the delete.
							notice.noticeId = lst.get(i).getInt("NoticeDetailId");
							notice.customerId = lst.get(i).getString(
									"CustomerId");
							notice.title = lst.get(i).getString("title");
							notice.status = lst.get(i).getInt("Status");
							// CreateTime must match the date-and-time pattern. A value that fails
							// to parse stops the loop before the stored list is touched, provided
							// PraseDate throws on bad input.
							notice.createTime = Tools_2.PraseDate(lst
									.get(i).getString("CreateTime"),
									"yyyy-MM-dd HH:mm:ss");
							notices.add(notice);
						}
						// Runs only after every record is read, so a parse failure leaves the old
						// notices in place.
						dal_notice.DeleteNotice();
						for (Model.Notice notice : notices) {
							dal_notice.InsertNotice(notice);
						}
					} catch (Exception ex) {
						Log.e("TENANT", "ServerMethod GetNoticeListByTenantId error:" + ex.getMessage());
					} finally {
						// Always sent once the request has started, whether it succeeded or not.
						context.sendBroadcast(new Intent("tenant.GetNotice"));
					}
				}
			}).start();
		}
	}

	/**
	 * Builds on the same pattern as the notice sync: fetch all bills for the tenant, replace the
	 * local bill table, then broadcast "tenant.GetBill".
	 */
	public void GetBillByTenantIdAndBillId() {
		final Bill dal_bill = new Bill(context);
		final User dal_user = new User(context);
		final String userId = dal_user.GetUser().user_id;
		if (userId.length() > 0){
			new Thread(new Runnable() {
				public void run() {
					try {
						HashMap<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("tenantId", userId);
						// The billId is fixed at "0" for this listing request.
						parameters.put("billId", "0");
						Object obj = tools.WebService("http://ws-bill.rentapp.example:9001/bill.asmx",
								"GetBillByTenantIdAndBillId", parameters);
						List<JSONObject> lst = Tools_2
								.JsonArray(obj.toString());
						List<Model.Bill> bills = new ArrayList<Model.Bill>();
						for (int i = 0; i < lst.size(); i++) {
							int BillId = lst.get(i).getInt("BillId");
							String CustomerId = lst.get(i).getString(
									"CustomerId");
							// getDouble also accepts numeric strings, for example "1200" gives
							// 1200.0.
							Double Rent = lst.get(i).getDouble("Rent");
							Double Total = lst.get(i).getDouble("Total");
							String Account = lst.get(i).getString("Account");
							// The rent period uses a date-only pattern, while CreateTime further
							// down also carries the time of day. Each field must match its own
							// pattern.
							Date RentStart = Tools_2.PraseDate(
									lst.get(i).getString("RentStart"),
									"yyyy-MM-dd");
							Date RentEnd = Tools_2.PraseDate(
									lst.get(i).getString("RentEnd"),
									"yyyy-MM-dd");
							String Remark = lst.get(i).getString("Remark");
							int Status = lst.get(i).getInt("Status");
							Date CreateTime = Tools_2.PraseDate(
									lst.get(i).getString("CreateTime"),
									"yyyy-MM-dd HH:mm:ss");
						
							Model.Bill bill = new Model.Bill();
							bill.billId = BillId;
							bill.customerId = CustomerId;
							bill.rent = Rent;
							bill.total = Total;
							bill.account = Account;
							bill.rent_start = RentStart;
							bill.rent_end = RentEnd;
							bill.remark = Remark;
							bill.status = Status;
							bill.createTime = CreateTime;	
							bills.add(bill);
						}
						// The delete waits until every bill has been read, so a bad record leaves
						// the stored bills as they were.
						dal_bill.DeleteBill();
						for (Model.Bill bill : bills) {
							dal_bill.InsertBill(bill);
						}
					} catch (Exception ex) {
						Log.e("TENANT", "ServerMethod GetBillByTenantIdAndBillId error:" + ex.getMessage());
					} finally {
						// Sent from finally, so listeners hear about failed refreshes as well.
						context.sendBroadcast(new Intent("tenant.GetBill"));
					}
				}
			}).start();
		}
	}

	/**
	 * The Java name differs from the service method it calls, TenantReadBillDetail. The int id is
	 * turned into a string before it goes into the map.
	 */
	public void GetBillDetail(final int billId, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("billId", billId + "");
					msg.obj = tools.WebService("http://ws-bill.rentapp.example:9001/bill.asmx",
							"TenantReadBillDetail", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends all three profile fields together. A null in any of them fails the call before the
	 * request goes out.
	 */
	public void UpdateUserInfo(final String userId, final String nickName,
			final String signature, final String address, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {

					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("userId", userId);
					parameters.put("nickName", nickName);
					parameters.put("signature", signature);
					parameters.put("address", address);
					msg.obj = tools.WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"UpdateUserInfo", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Checks a password against the server. The verdict is left in the raw reply for the handler
	 * to read.
	 */
	public void VerifyPWD(final String userId, final String password, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("userId", userId);
					parameters.put("password", password);
					msg.obj = tools.WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"VerifyPWD", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The icon value is sent as a string under "icon".
	 */
	public void UpdateICon(final String userId, final String icon, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("userId", userId);
					parameters.put("icon", icon);
					msg.obj = tools.WebService("http://ws-tenant-regist.rentapp.example:6001/user.asmx",
							"UpdateICon", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Calls TenantReadNoticeContent on the notice service with the int id sent as a string. It
	 * goes through this class's own WebService.
	 */
	public void GetNoticeDetail(final int noticeId, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("noticeDetailId", noticeId + "");
					msg.obj = WebService("http://ws-bind.rentapp.example:5001/notice.asmx",
							"TenantReadNoticeContent", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The key is "LandLordId" in this exact capitalisation.
	 */
	public void GetReward(final String LandLordId, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("LandLordId", LandLordId);
					msg.obj = WebService("http://ws-rent.rentapp.example:1001/forrent.asmx",
							"TenantGetRewardList", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends the rent id under "RentId" to GetRewardByRentId.
	 */
	public void GetRewardDetail(final String rentId, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("RentId", rentId);
					msg.obj = WebService("http://ws-rent.rentapp.example:1001/forrent.asmx",
							"GetRewardByRentId", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Sends the same "RentId" key as GetRewardDetail, but calls GetNearArray.
	 */
	public void GetRewardNear(final String rentId, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("RentId", rentId);
					msg.obj = WebService("http://ws-rent.rentapp.example:1001/forrent.asmx",
							"GetNearArray", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Adds fixed appStore and appVersion values to the user's text. The handler gets what 1 or -1
	 * as usual.
	 */
	public void AddFeedBack(final String feedbackContent, final String phone, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("feedBackContent", feedbackContent);
					parameters.put("phone", phone);
					parameters.put("appStore", "\u7f51\u76d8");
					parameters.put("appVersion", "1.0.1");
					msg.obj = WebService("http://log-tenant.rentapp.example:6002/feedback.asmx",
							"AddFeedBack", parameters);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Reads the token on the calling thread before the worker starts. The reply is discarded, and
	 * any exception is caught and dropped, so no one is notified either way.
	 */
	public void AddOperation(final String operationName, final String value) {
		DB.System dal_system = new DB.System(context);
		final String token = dal_system.GetSystem().token;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("operationName", operationName);
					parameters.put("value", value);
					parameters.put("Token", token);
					parameters.put("appStore", "\u7f51\u76d8");
					parameters.put("appVersion", "1.0.1");
					WebService("http://log-tenant.rentapp.example:6002/operation.asmx",
							"AddOperation", parameters);
				} catch (Exception e) {
				} finally {
				}
			}
		}).start();
	}
	
	/**
	 * Sends the install log once at most. The stored app_setup_time acts as the "already sent"
	 * mark.
	 */
	public void NewUserLog() {
		final DB.System dal_system = new DB.System(context);
		final Model.System system = dal_system.GetSystem();
		// Returns when a setup time is already stored or there is no token. For example, with an
		// empty setup time and the token "abc" the request is sent, while any non-empty setup time
		// skips it.
		if (!(system.app_setup_time.equals("")) || system.token.equals("")) {
			return;
		}
		final String token = dal_system.GetSystem().token;
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("Token", token);
					WebService("http://log-tenant.rentapp.example:6002/operation.asmx",
							"NewUserLog", parameters);
					// Stamped only after the call returns without throwing, so a failed attempt is
					// retried on the next call.
					system.app_setup_time = Tools_2.getStringDate(new Date(),
							"yyyy-MM-dd");
					dal_system.UpdateSystem(system);
				} catch (Exception e) {

				} finally {

				}
			}
		}).start();
	}

	/**
	 * Sends the active-user log at most once per calendar day for a logged-in user. The day is
	 * kept as a yyyy-MM-dd string in last_open_time.
	 */
	public void ActiviUserLog() {
		final User dal_user = new User(context);
		final DB.System dal_system = new DB.System(context);
		final Model.System system = dal_system.GetSystem();
		final String userid = dal_user.GetUser().user_id;
		// Compares strings in the same yyyy-MM-dd form that is stored below. A stored value of
		// today's date, or an empty user id, skips the request.
		if (system.last_open_time.equals(Tools_2.getStringDate(new Date(),
				"yyyy-MM-dd")) || userid.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("userid", userid);
					WebService("http://log-tenant.rentapp.example:6002/operation.asmx",
							"ActiviUserLog_New", parameters);
					// Written only after a call that does not throw, so a failed attempt can
					// repeat the same day.
					system.last_open_time = Tools_2.getStringDate(new Date(),
							"yyyy-MM-dd");
					dal_system.UpdateSystem(system);
				} catch (Exception e) {

				} finally {

				}
			}
		}).start();
	}

	/**
	 * Asks the version service for a newer build using fixed os and versionCode values. It updates
	 * the stored System record only when the reply reports success.
	 */
	public void GetVersion() {
		final DB.System dal_system = new DB.System(context);
		final Model.System system = dal_system.GetSystem();
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("os", "2");
					parameters.put("versionCode", "1.0.1");
					Object obj = WebService("http://ws-tenant-regist.rentapp.example:6001/Version.asmx",
							"GetNewVersion", parameters);
					// A null response leaves the stored record untouched.
					if(obj == null){
						return;
					}
					String result = Tools_2.Json(obj.toString(), "RESULT");
					// Any RESULT other than "SUCCESS" leaves the stored version fields unchanged.
					if (!result.equals("SUCCESS")) {
						return;
					}
					system.new_version = Tools_2.Json(obj.toString(),
							"VersionCode");
					// A non-numeric NeedUpdate throws here, after new_version has already been set
					// on the in-memory object. The catch then skips UpdateSystem, so nothing is
					// saved.
					system.need_update = Integer.parseInt(Tools_2.Json(
							obj.toString(), "NeedUpdate"));
					dal_system.UpdateSystem(system);

				} catch (Exception e) {

				} finally {

				}
			}
		}).start();
	}

	/**
	 * Builds a SOAP 1.1 request for one method, sends it to the given URL and returns the
	 * response. It blocks the calling thread, so it must not be called on the UI thread.
	 */
	public Object WebService(String url, String WS_MethodName,
			HashMap<String, Object> parameters) throws Exception {
		// Every request uses the same fixed namespace. That namespace is also the prefix of the
		// SOAPAction below.
		SoapObject request = new SoapObject("http://tempuri.org/", WS_MethodName);

		Set<Map.Entry<String, Object>> param = parameters.entrySet();
		for (Iterator<Map.Entry<String, Object>> ite = param.iterator(); ite
				.hasNext();) {
			Map.Entry<String, Object> entry = ite.next();
			// Each value is sent as its toString() text, so numbers become strings. A null value
			// throws NullPointerException before anything is sent, and properties follow the
			// HashMap's iteration order, not the order they were put in.
			request.addProperty(entry.getKey(), entry.getValue().toString());
		}
			
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Sets ksoap2's .NET mode, which changes how the request is serialised for ASMX services.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// 创建HttpTransportSE对象，通过HTTP请求直接访问WebService
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
		try {
			// The SOAPAction is the namespace followed by the method name. It must match the
			// service's own action name, or the server will not route the call.
			androidHttpTransport.call("http://tempuri.org/" + WS_MethodName,
					envelope);
	
		} catch (Exception e) {
			// Passes any transport or parse error straight to the caller. In every caller shown,
			// that means the catch block that sets what = -1.
			throw e;
		}
	
		// Returns the body of the reply, the method's result, as ksoap2 parsed it.
		return envelope.getResponse();
		
	}
	
	
}
