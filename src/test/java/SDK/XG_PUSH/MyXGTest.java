package SDK.XG_PUSH;

import static org.junit.Assert.assertFalse;

import Server.BackendCase;

import org.junit.Test;

import synorel.com.tenant.App;

/**
 * Push registration after a login: the token is kept in SYSTEM and sent to the server.
 */
public class MyXGTest extends BackendCase {

    @Test
    public void registrationStoresTheTokenAndSendsItToTheServer() {
        final String userId = signUp("13800138000", "secret1");
        Model.User user = new Model.User();
        user.user_id = userId;
        // Stored as the signed-in user before registering, as after a login.
        new DB.User(App.getAppContext()).UpdateUser(user);

        new MyXG(App.getAppContext()).XG_Register();
        final String token = new DB.System(App.getAppContext()).GetSystem().token;
        assertFalse(token.isEmpty());
        // The token reaches the server asynchronously, so this waits until the server holds the
        // same token for this user.
        await(() -> token.equals(backend.state.user(userId).token));
    }
}
