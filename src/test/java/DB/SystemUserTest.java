/*
 * Checks the single-row SYSTEM and USER tables. The first read yields default values, and each
 * later update rewrites that same row and reports one affected row. The stored values are also
 * what Parameters reports afterwards.
 */
package DB;

import static org.junit.Assert.assertEquals;

import Common.Parameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorel.com.tenant.App;

/**
 * The single SYSTEM and USER rows that login and logout write.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUserTest {

    @Test
    public void firstReadGivesDefaultsThenUpdatesKeepOneRow() {
        System dal = new System(App.getAppContext());
        Model.System system = dal.GetSystem();
        // With nothing stored yet, GetSystem answers with a login status of -1 and the built-in
        // version text.
        assertEquals(-1, system.login_status);
        assertEquals("1.2.1", system.new_version);

        system.login_status = 1;
        system.token = "token-1";
        assertEquals(1, dal.UpdateSystem(system));
        system.new_version = "1.3.0";
        system.need_update = 1;
        // A second update through the same object still affects exactly one row, so repeated
        // updates never add rows.
        assertEquals(1, dal.UpdateSystem(system));

        Model.System read = dal.GetSystem();
        assertEquals(1, read.login_status);
        assertEquals("token-1", read.token);
        assertEquals("1.3.0", read.new_version);
        assertEquals(1, read.need_update);
        // The login status written above is what Parameters.GetLoginStatus now returns.
        assertEquals(1, Parameters.GetLoginStatus());
    }

    @Test
    public void userRowIsWrittenOnLoginAndBlankedOnLogout() {
        User dal = new User(App.getAppContext());
        // Before any login, the user id reads as an empty string.
        assertEquals("", dal.GetUser().user_id);

        Model.User user = new Model.User();
        user.user_id = "1001";
        user.phone_number = "13800138000";
        user.nick_name = "小王";
        assertEquals(1, dal.UpdateUser(user));
        assertEquals("1001", Parameters.GetUserId());
        assertEquals("小王", dal.GetUser().nick_name);

        // Writing a fresh Model.User is the logout path: it still updates one row, and the user id
        // reads back empty.
        assertEquals(1, dal.UpdateUser(new Model.User()));
        assertEquals("", dal.GetUser().user_id);
    }
}
