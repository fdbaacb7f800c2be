/*
 * Tests the account book API against the in-process backend with a signed-in user. Records and
 * custom types are created through the same API, then checked either in the server's per-user
 * state or, after a fresh sync, in the local AccountBook table. Every request gets its own Reply,
 * and each helper blocks on it, so the calls in a test run one after another.
 */
package Server.RestApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DB.AccountBook;
import Server.BackendCase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import backend.State;

import org.junit.Test;

import synorel.com.tenant.App;

/**
 * The account book: its sync after a login (UserLogin, FastLogin), records added, edited and
 * deleted (AbookSingle, AbookHistory) and custom types (AbookSingle).
 */
public class AccountBookApiTest extends BackendCase {
    /**
     * Shared by the helpers and the direct calls within one test.
     */
    private final AccountBookApi api = new AccountBookApi();

    /**
     * Adds a custom type with the given template id and name under the icon name "Custom"; the
     * result is "SUCCESS" or "failure:".
     */
    private String addType(int tempId, String name) {
        Reply reply = new Reply();
        api.AddNewBookType(true, tempId, "Custom", name, "", reply);
        return reply.get();
    }

    /**
     * Adds a record on one fixed day; on success the text is the new record's id.
     */
    private String addRecord(int templateId, double money, String remark) {
        Reply reply = new Reply();
        api.AddNewBook(templateId, money, remark, "2016-01-05", reply);
        return reply.get();
    }

    @Test
    public void syncAfterLoginSendsBothBroadcasts() {
        signedIn("13800138000");
        addType(18, "宠物");
        addRecord(18, 25.5, "猫粮");
        addRecord(1, 20, "午饭");
        // Held in an array so the anonymous receiver can change it.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(App.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("android.com.example.broadcastreceiver.action.LOAD_ACCOUNT_ACTION"));

        // A separate instance, as a login would use; both sync calls are started before waiting,
        // and the wait ends once two broadcasts have arrived.
        AccountBookApi login = new AccountBookApi();
        login.getAccountBook(new Reply());
        login.getAccontType(new Reply());
        await(() -> broadcasts[0] == 2);
        AccountBook local = new AccountBook(App.getAppContext());
        // The synced data lands in the local table: the highest type id is the custom 18, one
        // record has that type, and both records fall on the same day.
        assertEquals(18, local.getMaxBookTypeID());
        assertEquals(1, local.getAccountBookByTypeId(18));
        assertEquals(2, local.getAllBookInfoByDay(2016, 1, 5).size());
    }

    @Test
    public void recordsAddedEditedAndDeletedReachTheServer() throws Exception {
        State.User user = backend.state.user(signedIn("13800138000"));
        // Each add replies with its id, and distinct ids let the later steps address one record at
        // a time.
        int lunch = Integer.parseInt(addRecord(1, 20, "午饭"));
        int bus = Integer.parseInt(addRecord(3, 2.5, "公交"));
        assertFalse(lunch == bus);
        // The backend keeps each record under its id, with the amount as sent.
        assertEquals(2.5, user.details.get(bus).getDouble("Money"), 0.001);

        Reply reply = new Reply();
        // Moves the record to a new amount, remark and day; the server's copy changes in place.
        api.UpdateAbook(bus, 3, 8, "地铁", "2016-01-06", reply);
        assertEquals("SUCCESS", reply.get());
        assertEquals("地铁", user.details.get(bus).getString("Remark"));
        assertEquals("2016-01-06", user.details.get(bus).getString("RecordTime"));

        reply = new Reply();
        api.deleteAbook(lunch, reply);
        assertEquals("SUCCESS", reply.get());
        reply = new Reply();
        // Deleting the same id again fails, and only the other record is left.
        api.deleteAbook(lunch, reply);
        assertEquals("failure:", reply.get());
        assertEquals(1, user.details.size());
    }

    @Test
    public void addingWithTheServerUnreachableReportsFailure() {
        signedIn("13800138000");
        // Stopped before any request, so both adds fail; both are started before either reply is
        // awaited.
        backend.stop();
        Reply type = new Reply();
        api.AddNewBookType(true, 18, "Custom", "宠物", "", type);
        Reply record = new Reply();
        api.AddNewBook(1, 20, "午饭", "2016-01-05", record);
        assertEquals("failure:", type.get());
        assertEquals("failure:", record.get());
    }

    @Test
    public void customTypesRenamedAndDeletedWithTheirRecords() throws Exception {
        State.User user = backend.state.user(signedIn("13800138000"));
        assertEquals("SUCCESS", addType(18, "宠物"));
        // The same template id is refused the second time, and id 7 is refused as well, so only
        // type 18 exists.
        assertEquals("failure:", addType(18, "宠物"));
        assertEquals("failure:", addType(7, "房租"));
        assertEquals("Custom", user.templates.get(18).getString("IconName"));
        addRecord(18, 25.5, "猫粮");
        addRecord(1, 20, "午饭");

        Reply reply = new Reply();
        api.UpdateAbookType(18, "猫狗", reply);
        assertEquals("SUCCESS", reply.get());
        assertEquals("猫狗", user.templates.get(18).getString("TemplateName"));

        reply = new Reply();
        // Deleting the type also removes its record: the template map ends up empty and only the
        // type 1 record remains.
        api.DeleteAbookType(18, reply);
        assertEquals("SUCCESS", reply.get());
        assertTrue(user.templates.isEmpty());
        assertEquals(1, user.details.size());
    }
}
