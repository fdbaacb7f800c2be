/*
 * Binds a signed-in tenant to room C1 with the code the backend holds for that room, then runs the
 * three sync calls and checks the rows they write into the local landlord, notice and bill tables.
 * The second test reads one notice and one bill in detail and syncs the landlord again to show the
 * read counts move. A sync only ends once C1's rows exist, so it must follow a successful bind.
 */
package Server.WebService;

import static org.junit.Assert.assertEquals;

import DB.DB_Helper;
import Server.BackendCase;
import Tools.FileCacheInSD;
import Tools.JsonHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import synorel.com.tenant.App;

/**
 * Binding to a landlord (AddLandLord) and the landlord, notice and bill sync that follows it, as
 * the House, NoticeList, NoticeDetail, BillList and BillDetail screens read it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandLordServiceTest extends BackendCase {
    private final LandLordService service = new LandLordService();
    /**
     * Reads the same local tables the sync writes.
     */
    private final DB.LandLord landlords = new DB.LandLord(App.getAppContext());
    private final DB.Notice notices = new DB.Notice(App.getAppContext());
    private final DB.Bill bills = new DB.Bill(App.getAppContext());

    /**
     * Keeps only the RESULT field of the bind reply.
     */
    private String bind(String userId, String code) {
        Reply reply = new Reply();
        service.BindLandLord(userId, code, reply);
        return json(reply.get(), "RESULT");
    }

    /**
     * The three calls AddLandLord makes after a bind, until room C1's rows are on the phone.
     */
    private void sync() {
        // All three requests are started before waiting; their rows arrive separately, so the wait
        // covers all three tables.
        service.GetBindLandLord(true, false);
        service.GetNoticeListByTenantId();
        service.GetBillByTenantIdAndBillId();
        await(() -> landlords.GetLandLord("C1") != null && notices.GetNoticeByCustomerId("C1").size() == 2
                && bills.GetBillByCustomerId("C1").size() == 2);
    }

    @Test
    public void bindWithTheRoomsCodeOnceThenItsLandlordNoticesAndBillsSync() {
        String userId = signedIn("13800138000");
        String code = backend.state.rooms.get("C1").optString("Code");
        // A made-up code is refused; the room's code then binds once, and the same code is refused
        // for a second account.
        assertEquals("NOTFOUND", bind(userId, "000000"));
        assertEquals("SUCCESS", bind(userId, code));
        assertEquals("NOTFOUND", bind(signUp("13900139000", "secret2"), code));
        sync();

        assertEquals(1, landlords.GetLandLord().size());
        final Model.LandLord c1 = landlords.GetLandLord("C1");
        assertEquals("L1", c1.landlord_id);
        assertEquals("阳光小区3栋301", c1.house_name + c1.room_name);
        // One of the two notices and one of the two bills count as read, and reward_count is 2,
        // the number of L1's listings.
        assertEquals(1, c1.notice_read_count);
        assertEquals(1, c1.notice_unread_count);
        assertEquals(1, c1.bill_read_count);
        assertEquals(1, c1.bill_unread_count);
        assertEquals(2, c1.reward_count);
        assertEquals(0, c1.message_unread_count);
        // The icon name is stored as received, and its image is fetched into the cache afterwards,
        // hence the wait on the cache.
        assertEquals("20160101120000landlord_l1.png", c1.icon_url);
        await(() -> FileCacheInSD.getImage("Tenant/DefaultCache", c1.icon_url) != null);

        List<Model.Notice> lst = notices.GetNoticeByCustomerId("C1");
        assertEquals("交租提醒", lst.get(0).title);
        // Newest first, and the newest notice is the one already read.
        assertEquals(1, lst.get(0).status);
        assertEquals("2016-01-02 09:30:00", DB_Helper.getStringDate(lst.get(1).createTime, "yyyy-MM-dd HH:mm:ss"));
        Model.Bill bill = bills.GetBill(22);
        assertEquals(1622.5, bill.total, 0.001);
        // The total, end date and remark round-trip from the reply into the bill row.
        assertEquals("2016-02-29", DB_Helper.getStringDate(bill.rent_end, "yyyy-MM-dd"));
        assertEquals("水电按表计", bill.remark);
    }

    @Test
    public void readingANoticeAndABillMarksThemReadAndTheCountsFollow() throws Exception {
        bind(signedIn("13800138000"), backend.state.rooms.get("C1").optString("Code"));
        sync();
        Reply reply = new Reply();
        service.GetNoticeDetail(12, reply);
        // The detail reply's content matches the notice the backend holds.
        assertEquals(backend.state.notices.get("12").getString("content"), json(reply.get(), "CONTENT"));
        reply = new Reply();
        service.GetBillDetail(22, reply);
        // The bill detail reply is a JSON array of items with Key, Value and Type, and Type
        // arrives as text.
        List<JSONObject> items = JsonHelp.JsonArray(reply.get());
        assertEquals("电费", items.get(1).getString("Key"));
        assertEquals(92.5, items.get(1).getDouble("Value"), 0.001);
        assertEquals("2", items.get(1).getString("Type"));

        // A resync after both detail reads: unread counts fall to 0 and read counts rise from 1 to
        // 2, so fetching a detail counts it as read on the server.
        service.GetBindLandLord(true, false);
        await(() -> landlords.GetLandLord("C1") != null && landlords.GetLandLord("C1").notice_unread_count == 0
                && landlords.GetLandLord("C1").bill_unread_count == 0);
        assertEquals(2, landlords.GetLandLord("C1").notice_read_count);
        assertEquals(2, landlords.GetLandLord("C1").bill_read_count);
    }
}
