/*
 * Exercises the local landlord, notice and bill tables through their DB classes under Robolectric.
 * Each test builds rows with small factory helpers, writes them, then reads them back to check
 * which rows survive, in what order they come back and which counters change. Every assertion
 * rests only on what the tables return after the earlier writes in the same test.
 */
package DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import synorel.com.tenant.App;

/**
 * Landlords, notices and bills as the landlord sync replaces them and the screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class LandLordNoticeBillTest {

    /**
     * Builds a landlord row for one room; only the customer id, landlord id and unread notice
     * count vary, and the other counters keep whatever the model sets, which is where the message
     * count starts before the two increments below.
     */
    private static Model.LandLord landLord(String customerId, String landlordId, int noticeUnread) {
        Model.LandLord l = new Model.LandLord();
        l.customer_id = customerId;
        l.landlord_id = landlordId;
        l.house_name = "阳光公寓";
        l.room_name = "101";
        l.notice_unread_count = noticeUnread;
        return l;
    }

    @Test
    public void landlordsAreReplacedFromAListAndCountsFollow() {
        LandLord dal = new LandLord(App.getAppContext());
        dal.InsertLandLord(landLord("c1", "L1", 0));
        // The delete sits between the inserts, so the c1 row must be gone: only c2 and c3 remain,
        // giving a size of 2 and a null lookup for c1.
        dal.DeleteLandLord();
        dal.InsertLandLord(landLord("c2", "L2", 2));
        dal.InsertLandLord(landLord("c3", "L3", 0));

        List<Model.LandLord> all = dal.GetLandLord();
        assertEquals(2, all.size());
        assertNull(dal.GetLandLord("c1"));
        assertEquals(2, dal.GetLandLord("c2").notice_unread_count);

        Model.LandLord c2 = dal.GetLandLord("c2");
        c2.notice_unread_count = 1;
        c2.notice_read_count = 1;
        // The whole-row update reports the affected row count, 1 here; the read count set on it is
        // checked again after the narrower updates to show they left it alone.
        assertEquals(1, dal.UpdateLandLord(c2));
        // This overload is keyed by landlord id, not customer id, and sets reward_count: L3 with 4
        // shows up on customer c3.
        dal.UpdateLandLord("L3", 4);
        // Each call adds one to the unread message count, so two calls on L2 give 2; clearing then
        // reports 1 affected row and brings it back to 0.
        dal.AddLandLordUnreadMsg("L2");
        dal.AddLandLordUnreadMsg("L2");
        assertEquals(1, dal.GetLandLord("c2").notice_read_count);
        assertEquals(2, dal.GetLandLord("c2").message_unread_count);
        assertEquals(4, dal.GetLandLord("c3").reward_count);
        assertEquals(1, dal.ClearLandLordUnreadMessage("L2"));
        assertEquals(0, dal.GetLandLord("c2").message_unread_count);
    }

    @Test
    public void noticesReadPerCustomerNewestFirstAndMarkedRead() {
        Notice dal = new Notice(App.getAppContext());
        dal.InsertNotice(notice(1, "c1", "停水", "2026-03-01 08:00:00"));
        dal.InsertNotice(notice(2, "c1", "交租", "2026-03-05 09:30:00"));
        dal.InsertNotice(notice(3, "c2", "其他", "2026-03-06 10:00:00"));

        // Only c1's two notices come back, newest first, so the later-dated one is at index 0; its
        // status was never set and reads back as 0.
        List<Model.Notice> lst = dal.GetNoticeByCustomerId("c1");
        assertEquals(2, lst.size());
        assertEquals("交租", lst.get(0).title);
        assertEquals(0, lst.get(0).status);
        // The max id spans every customer, so notice 3, which belongs to c2, counts.
        assertEquals(3, dal.GetNoticeMaxId());

        Model.Notice n = dal.GetNotice(2);
        n.status = 1;
        assertEquals(1, dal.UpdateNotice(n));
        assertEquals(1, dal.GetNotice(2).status);
        // A time parsed with the full date-time pattern must format back to the same text, to the
        // second.
        assertEquals("2026-03-05 09:30:00", DB_Helper.getStringDate(dal.GetNotice(2).createTime, "yyyy-MM-dd HH:mm:ss"));

        // After DeleteNotice, c1 has no notices left.
        dal.DeleteNotice();
        assertEquals(0, dal.GetNoticeByCustomerId("c1").size());
    }

    /**
     * Notice factory: the content is the title plus a fixed suffix, and the time text is parsed
     * with the same pattern the test later formats with.
     */
    private static Model.Notice notice(int id, String customerId, String title, String time) {
        Model.Notice n = new Model.Notice();
        n.noticeId = id;
        n.customerId = customerId;
        n.title = title;
        n.content = title + "内容";
        n.createTime = Tools.DateHelp.PraseDate(time, "yyyy-MM-dd HH:mm:ss");
        return n;
    }

    @Test
    public void billsReadPerCustomerAndMarkedRead() {
        Bill dal = new Bill(App.getAppContext());
        Model.Bill bill = new Model.Bill();
        bill.billId = 7;
        bill.customerId = "c1";
        bill.rent = 1200.0;
        bill.total = 1350.5;
        bill.rent_start = Tools.DateHelp.PraseDate("2026-03-01", "yyyy-MM-dd");
        bill.rent_end = Tools.DateHelp.PraseDate("2026-03-31", "yyyy-MM-dd");
        bill.detail = "[]";
        dal.InsertBill(bill);

        // The amount and period fields round-trip: the total keeps its fractional half, and the
        // end date formats back to the same day text.
        List<Model.Bill> lst = dal.GetBillByCustomerId("c1");
        assertEquals(1, lst.size());
        assertEquals(1350.5, lst.get(0).total, 1e-9);
        assertEquals("2026-03-31", DB_Helper.getStringDate(lst.get(0).rent_end, "yyyy-MM-dd"));
        assertEquals(0, dal.GetBillByCustomerId("c2").size());

        Model.Bill read = dal.GetBill(7);
        read.status = 1;
        // Marking the bill read uses the same whole-row update as notices and reports 1 affected
        // row; GetBillMaxId is 7 because that is the only id inserted.
        assertEquals(1, dal.UpdateBill(read));
        assertEquals(1, dal.GetBill(7).status);
        assertEquals(7, dal.GetBillMaxId());
    }
}
