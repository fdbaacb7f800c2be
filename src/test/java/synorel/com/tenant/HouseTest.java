/*
 * Drives the house tab of a logged-in app from end to end. Each test edits backend.state, launches
 * through AppCase, waits until the launch's sync has filled the local DB tables, then opens
 * notices, bills, rentals or chat and checks both the screen's texts and the records the backend
 * keeps. bound() changes rooms on the landlord side, and only a sync started afterwards picks them
 * up: a fresh launch or a pull on the list. Replies are handled on the paused main looper, so most
 * checks poll with await instead of reading once.
 */
package synorel.com.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import Common.Tools_2;

import Tools.FileCacheInSD;
import Tools.ImageHelp;

import backend.Backend;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import synorel.com.tenant.Adapter.RewardListAdapter;

/**
 * The house tab's jobs, from the tab of a logged-in app against the backend stand-in and its
 * landlord-side data.
 */
public class HouseTest extends AppCase {

    /** The landlord side ties the rooms to the tenant, as their bind codes would. */
    private void bound(String tenantId, String... customerIds) throws Exception {
        for (String id : customerIds) {
            JSONObject room = backend.state.rooms.get(id);
            // The room record loses its Code and gains the tenant's id, which the next sync reads
            // as a room of this tenant.
            room.remove("Code");
            room.put("TenantId", tenantId);
        }
    }

    /** The house tab of a fresh launch, once the launch's sync has stored every bound room. */
    private Activity houseTab(int rooms) throws Exception {
        Activity house = tab(next(launch()));
        // With rooms the list holds one extra row, so 2 rooms give a count of 3 and no rooms give
        // 0.
        await(() -> new DB.LandLord(house).GetLandLord().size() == rooms && ((ListView) house.findViewById(R.id.lv_landlord)).getCount() == (rooms == 0 ? 0 : rooms + 1));
        return house;
    }

    private static void pull(View list) {
        // A downward drag at x 50 from y 10 to y 610 in steps of 10: 61 events, one DOWN, 59 MOVE
        // and one UP.
        for (int y = 10; y <= 610; y += 10) {
            MotionEvent event = MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : y == 610 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // The refresh the drag starts is handled on the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void houseTabListsTheRoomsWithTheirBadgesAndRefreshes() throws Exception {
        String me = loggedIn("13800138000", "secret1");
        Activity house = houseTab(0);
        // With no rooms the add-house prompt shows and the list is hidden.
        assertEquals(View.VISIBLE, house.findViewById(R.id.ll_addHouse).getVisibility());
        assertEquals(View.GONE, house.findViewById(R.id.lv_landlord).getVisibility());

        bound(me, "C1", "C3");
        house = houseTab(2);
        assertEquals(View.GONE, house.findViewById(R.id.ll_addHouse).getVisibility());
        // Past the screen's first two texts, each room shows its name, then chat, notices with
        // count 1 and bills with count 1, then the rental reward; only the first room's reward
        // carries a count, 2.
        assertEquals(Arrays.asList("阳光小区3栋301", "聊天", "通知", "1", "账单", "1", "悬赏招租", "2", "海景花园A座1205", "聊天", "通知", "1", "账单", "1", "悬赏招租"),
                texts(house).subList(2, 17));
        // The unread-notice count is drawn in red.
        assertEquals(Color.RED, ((TextView) house.findViewById(R.id.tv_Notice_Count)).getCurrentTextColor());

        // C2 is bound after the launch, so only the pull's refresh can bring it in.
        bound(me, "C2");
        ListView list = (ListView) house.findViewById(R.id.lv_landlord);
        pull(list);
        // 4 rows are 3 rooms plus the extra first row, which shrinks back to zero height once the
        // refresh ends.
        await(() -> list.getCount() == 4 && list.getChildAt(0).getHeight() == 0);
        assertTrue(texts(house).contains("阳光小区3栋302"));
        assertEquals(3, new DB.LandLord(house).GetLandLord().size());
    }

    @Test
    public void bindsByCodeAndAsksForOne() throws Exception {
        loggedIn("13800138000", "secret1");
        Activity house = houseTab(0);
        click(house, R.id.ll_addHouse);
        Activity add = next(house);
        type(add, R.id.et_verifycode, "31820");
        click(add, R.id.btn_bind);
        // Five digits fail the six-digit check with a toast, before any dialog opens.
        assertEquals("验证码为6位纯数字.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(add, R.id.et_verifycode, "999999");
        click(add, R.id.btn_bind);
        // Six digits pass the check, but no room has this code, so the answer comes from the
        // backend.
        awaitToast("未找到该验证码.");

        click(add, R.id.tv_askCode);
        Activity ask = next(add);
        type(ask, R.id.et_askCode, "请给我验证码");
        for (String channel : new String[]{"QQ好友", "微信好友", "短信"}) {
            // The channel dialog is opened anew for each channel.
            click(ask, R.id.btn_next);
            assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), channel));
        }
        // The SMS choice starts a SENDTO intent with no recipient and the typed text as sms_body.
        Intent sms = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("请给我验证码", sms.getStringExtra("sms_body"));
        // The other two channels leave only log lines under their own tags: the first carries the
        // app's link, the second is logged once.
        assertTrue(ShadowLog.getLogsForTag("Tencent").get(0).msg.contains("http://www.landlord-app.example"));
        assertEquals(1, ShadowLog.getLogsForTag("WXAPI").size());

        // 318204 is C1's bind code: the bind ties C1 to the user, closes this screen and opens the
        // tab again.
        type(add, R.id.et_verifycode, "318204");
        click(add, R.id.btn_bind);
        awaitToast("绑定成功.");
        assertTrue(add.isFinishing());
        Activity shown = tab(next(add));
        await(() -> texts(shown).contains("阳光小区3栋301"));
        assertEquals("C1", new DB.LandLord(shown).GetLandLord().get(0).customer_id);
        // The literal id is the logged-in user's, which this test does not keep.
        assertEquals("1001", backend.state.rooms.get("C1").getString("TenantId"));
    }

    @Test
    public void noticesOfTheRoomNewestFirstTurnReadWhenOpened() throws Exception {
        String me = loggedIn("13800138000", "secret1");
        bound(me, "C1", "C2");
        Activity house = houseTab(2);
        // C1 has two notices, one of them unread, so the badge shows 1.
        await(() -> new DB.Notice(house).GetNoticeByCustomerId("C1").size() == 2);
        assertEquals("1", ((TextView) house.findViewById(R.id.tv_Notice_Count)).getText().toString());
        click(house, R.id.ll_house_notice);
        Activity notices = next(house);
        // Newest first: the 2016-02-01 notice comes before the 2016-01-02 one.
        assertEquals(Arrays.asList("交租提醒", "2016-02-01", "停水通知", "2016-01-02"), texts(notices).subList(2, 6));
        ListView list = (ListView) notices.findViewById(R.id.lv_notice);
        assertEquals(2, list.getCount());
        // The unread notice has the red icon and the read one the gray.
        assertEquals(R.mipmap.note_red, icon(list, 0, R.id.iv_notice_status));
        assertEquals(R.mipmap.note_gray, icon(list, 1, R.id.iv_notice_status));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = next(notices);
        await(() -> texts(detail).contains("二月房租请于2月5日前交到房东账户."));
        // Opening the notice sets status 3 both locally and on the backend for notice 12.
        assertEquals(3, new DB.Notice(detail).GetNotice(12).status);
        assertEquals(3, backend.state.notices.get("12").getInt("Status"));
        await(() -> house.findViewById(R.id.tv_Notice_Count).getVisibility() == View.GONE);
        // With the badge gone, both of C1's notices count as read.
        assertEquals(2, new DB.LandLord(house).GetLandLord("C1").notice_read_count);
    }

    @Test
    public void billsOfTheRoomShowTheirItemsAndTurnRead() throws Exception {
        String me = loggedIn("13800138000", "secret1");
        bound(me, "C1");
        // Bill 21 is synced with status 1, so opening it can be seen turning it to 3.
        backend.state.bills.get("21").put("Status", 1);
        Activity house = houseTab(1);
        await(() -> new DB.Bill(house).GetBillByCustomerId("C1").size() == 2);
        click(house, R.id.ll_house_bill);
        Activity bills = next(house);
        assertTrue(texts(bills).containsAll(Arrays.asList("2016年02月01日的账单", "账单金额:1622.50", "2016年01月01日的账单", "账单金额:1600.50")));
        ListView list = (ListView) bills.findViewById(R.id.lv_bill);
        assertEquals(2, list.getCount());
        // The second row is the older bill, 2016-01-01, which is bill 21.
        list.getChildAt(1).findViewById(R.id.ll_bill).performClick();
        Activity bill = next(bills);
        await(() -> new DB.Bill(bill).GetBill(21).status == 3);
        List<String> shown = texts(bill);
        // The items add up to the total: 1500.00 + 35.50 + 85.00 - 20.00 = 1600.50; the deposit is
        // listed apart and is not counted in it.
        assertEquals(Arrays.asList("应缴租金", "+1500.00", "水费", "+35.50", "电费", "+85.00", "优惠", "-20.00", "账单金额", "￥1600.50", "押金(已收)", "1500.00"),
                shown.subList(shown.indexOf("应缴租金"), shown.indexOf("应缴租金") + 12));
        assertEquals(3, backend.state.bills.get("21").getInt("Status"));
    }

    @Test
    public void billsBreakdownThatFailsIsRefreshedWithoutRepeatingRows() throws Exception {
        String me = loggedIn("13800138000", "secret1");
        bound(me, "C1");
        Activity house = houseTab(1);
        await(() -> new DB.Bill(house).GetBillByCustomerId("C1").size() == 2);
        // Every breakdown request now throws, so the detail screen falls back to its refresh icon.
        backend.soap("TenantReadBillDetail", r -> {
            throw new IllegalStateException("down");
        });
        // Built straight from the BillId extra, without going through the bills list.
        Activity bill = Robolectric.buildActivity(BillDetail.class, new Intent().putExtra("BillId", 21)).setup().get();
        ViewGroup rows = (ViewGroup) bill.findViewById(R.id.ll_BillDetail);
        await(() -> bill.findViewById(R.id.iv_refresh).getVisibility() == View.VISIBLE);
        assertEquals(2, rows.getChildCount());
        int toasts = ShadowToast.shownToastCount();
        click(bill, R.id.iv_refresh);
        await(() -> ShadowToast.shownToastCount() > toasts);
        // The failed refresh shows a toast but leaves the same two rows, adding none.
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void rentalsListDetailNearbyMapCallAndShare() throws Exception {
        String me = loggedIn("13800138000", "secret1");
        bound(me, "C1");
        Activity house = houseTab(1);
        click(house, R.id.ll_house_reward);
        Activity rentals = next(house);
        ListView list = (ListView) rentals.findViewById(R.id.lv_reward);
        // Waits for both rows and for the second row's image to load.
        await(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1).findViewById(R.id.iv_reward_img)).getDrawable() != null);
        assertTrue(texts(rentals).containsAll(Arrays.asList("科技园精装一室一厅", "南山区  科技园", "1室1厅1卫", "月租:3200/月   悬赏金:500", "阳光小区两室合租")));

        list.getChildAt(0).findViewById(R.id.ll_reward_list).performClick();
        Activity rental = next(rentals);
        ViewGroup photos = (ViewGroup) rental.findViewById(R.id.ll_house_images);
        // Waits for the two photos and the map image.
        await(() -> photos.getChildCount() == 2 && ((ImageView) rental.findViewById(R.id.iv_location)).getDrawable() != null);
        assertTrue(texts(rental).containsAll(Arrays.asList("租金: 3200/月(付3押1)", "房型: 1室1厅1卫(整租)", "楼层:  3/6", "空调,热水器,洗衣机", "近地铁,拎包入住.", "地址：南山区")));

        click(rental, R.id.ll_near);
        Activity near = next(rental);
        // The nearby screen joins the places of each kind with newlines.
        await(() -> texts(near).containsAll(Arrays.asList("交通", "地铁1号线\n公交12路", "购物", "海岸城\n沃尔玛")));
        click(rental, R.id.iv_location);
        // The location tap opens a map screen, which starts a geo intent with the coordinates as
        // both the position and the query.
        assertEquals("geo:22.54,113.95?q=22.54,113.95", shadowOf(next(rental)).getNextStartedActivity().getDataString());
        click(rental, R.id.ll_contact_landlord);
        Intent call = shadowOf(rental).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Contacting the landlord dials straight away with ACTION_CALL.
        assertEquals("tel:13900000001", call.getDataString());

        for (String item : new String[]{"发送给微信好友", "分享到朋友圈", "发送给QQ好友", "分享到QQ空间"}) {
            // The share popup is opened again for each of the four items.
            click(rental, R.id.iv_share);
            assertTrue(tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item));
        }
        // The two 微信 items log twice under one tag; the other tag's second line is the QQ-space
        // share with the rental's link.
        assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
        assertTrue(ShadowLog.getLogsForTag("Tencent").get(1).msg.contains("http://share.example/rent/R1 to QZone"));
    }

    private static JSONObject rental(String image) throws Exception {
        // Every field a rental row reads, with only ImgSrc varying.
        return new JSONObject().put("Title", "t").put("Range", "r").put("LocationName", "l").put("Layout1", 1).put("Layout2", "1")
                .put("Layout3", "1").put("RentMoney", "1").put("RewardMoney", "1").put("ImgSrc", image);
    }

    @Test
    public void aRentalRowReusedBeforeItsImageComesShowsItsNewItemsImage() throws Exception {
        final byte[] slowBytes = Files.readAllBytes(new File(Backend.IMAGES, "rent_r1.png").toPath());
        // This image is served only after a one-second delay, so a row can be rebound before it
        // arrives.
        backend.rest("/images/slow.png", r -> {
            Thread.sleep(1000);
            return slowBytes;
        });
        String slow = "http://images.example:6001/images/slow.png";
        String cached = "http://images.example:6001/images/rent_r2.png";
        // A one-slot array, so the callback lambda can store the bitmap.
        Bitmap[] fast = new Bitmap[1];
        // Loading the second image first puts it in the cache, so binding it is quick.
        new ImageHelp().SaveHttpImage(cached, "Tenant/House", bmp -> fast[0] = bmp);
        await(() -> fast[0] != null);

        RewardListAdapter adapter = new RewardListAdapter(App.getAppContext(), Arrays.asList(rental(slow), rental(cached)), null);
        View row = adapter.getView(0, null, new FrameLayout(App.getAppContext()));
        // The row is rebound to the cached item while the slow image is still on its way.
        adapter.getView(1, row, new FrameLayout(App.getAppContext()));
        ImageView image = (ImageView) row.findViewById(R.id.iv_reward_img);
        // The cache key is the MD5 of the image URL; the wait ends once the slow image has also
        // been stored.
        await(() -> image.getDrawable() != null && FileCacheInSD.getImage("Tenant/House", Tools_2.MD5(slow)) != null);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(); // the slow image's callback, after it was stored
        // The late callback for the slow image must not replace the image the row now holds.
        assertEquals(fast[0].getPixel(0, 0), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    private static int icon(ListView list, int row, int id) {
        // The resource id that the row's drawable was created from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chatSendsTextsAndAPictureAndShowsWhatArrives() throws Exception {
        RongIMClient.connect(null); // no connection left from an earlier test: the launch's own comes next
        String me = loggedIn("13800138000", "secret1");
        bound(me, "C1");
        Activity house = houseTab(1);
        boolean[] got = new boolean[1];
        // receive answers whether a listener took the message; got keeps the first true, so the
        // message from the other landlord is delivered only once.
        await(() -> got[0] || (got[0] = RongIMClient.receive(new Message("L2", "别的房东", 1000L))));
        assertEquals("别的房东", new DB.ChatMessage(house).Get(me, "L2").get(0).text);
        click(house, R.id.ll_house_title);
        Activity chat = next(house);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        // The message from L2 is stored under L2, so the chat with L1 opens empty.
        assertEquals(0, list.getCount());

        type(chat, R.id.et_msg, "你好");
        chat.findViewById(R.id.btn_send).performClick();
        type(chat, R.id.et_msg, "在吗"); // sent before the first reply comes
        click(chat, R.id.btn_send);
        await(() -> sent(chat, me).size() == 2);
        // 130 copies of 长, built by replacing the zero chars of a new array.
        String longText = new String(new char[130]).replace('\0', '长');
        type(chat, R.id.et_msg, longText);
        click(chat, R.id.btn_send);
        await(() -> sent(chat, me).size() == 3);
        click(chat, R.id.iv_picture);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new FileInputStream("stubs/backend/images/rent_r1.png"));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        Model.ChatMessage sending = new DB.ChatMessage(chat).Get(me, "L1").get(0); // no session yet: first
        // The picture is stored with status sending before its send completes.
        assertEquals(Model.ChatMessage.SendType_Sending + " " + Model.ChatMessage.ContentType_Picture, sending.sendStatus + " " + sending.contentType);
        assertTrue(sending.picture.length() > 0);
        await(() -> sent(chat, me).size() == 4);

        // Each message gets the session of its own send, from the tenant to the landlord.
        List<Model.ChatMessage> sent = sent(chat, me);
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, sent.get(i).sessionId);
            // Content types run 1, 1, 2, 3: two short texts, the long text, then the picture.
            assertEquals(i < 2 ? 1 : i, sent.get(i).contentType);
            assertEquals(sent.get(i).text, backend.state.messages.get(i).content);
            assertEquals(me + " L1", backend.state.messages.get(i).senderId + " " + backend.state.messages.get(i).receiverId);
        }
        assertEquals(longText, backend.state.messages.get(2).content);
        assertEquals("IMAGE", backend.state.messages.get(3).contentType);
        // The local picture text equals the backend's image bytes encoded as Base64 with DEFAULT
        // flags.
        assertEquals(sent.get(3).picture, Base64.encodeToString(backend.state.messages.get(3).image, Base64.DEFAULT));
        assertTrue(texts(chat).containsAll(Arrays.asList("你好", "在吗", longText)));
        TextView picture = (TextView) list.getChildAt(3).findViewById(R.id.tv_text);
        // The picture row shows the picture as one ImageSpan inside tv_text.
        assertEquals(1, ((Spanned) picture.getText()).getSpans(0, 1, ImageSpan.class).length);

        assertTrue(RongIMClient.receive(new Message("L1", "收到了", 2000L)));
        ShadowLooper.idleMainLooper();
        assertEquals("收到了", texts(chat).get(texts(chat).size() - 1));
        // Four sent messages and one received make five stored for L1.
        assertEquals(5, new DB.ChatMessage(chat).Get(me, "L1").size());
        click(house, R.id.ll_house_title);
        Activity again = next(house);
        // Reopening the chat loads all five messages again from the database.
        assertEquals(5, ((ListView) again.findViewById(R.id.lv_chat)).getCount());
    }

    /** The messages the tenant has sent and the chat server has taken, in session order. */
    private static List<Model.ChatMessage> sent(Activity chat, String me) {
        List<Model.ChatMessage> sent = new ArrayList<Model.ChatMessage>();
        for (Model.ChatMessage m : new DB.ChatMessage(chat).Get(me, "L1")) {
            // Checking the sender and a successful status leaves out received messages and sends
            // still under way.
            if (m.senderId.equals(me) && m.sendStatus == Model.ChatMessage.SendType_Success) {
                sent.add(m);
            }
        }
        return sent;
    }
}
