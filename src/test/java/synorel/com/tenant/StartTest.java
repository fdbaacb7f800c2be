/*
 * Checks which screen a launch reaches. A fresh install shows the guide, whose next button leads
 * to the login screen. A second launch goes straight to login. With a user logged in, a launch
 * opens Index on the house tab.
 */
package synorel.com.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RadioButton;

import org.junit.Test;

import synorel.com.tenant.userLogin.UserLogin;

/**
 * Where a launch leads: the guide once, then the login screen, or the house tab when logged in.
 */
public class StartTest extends AppCase {

    @Test
    public void freshInstallShowsGuideThenLogin() throws Exception {
        Activity guide = next(launch());
        assertTrue(guide instanceof Guide);
        guide.findViewById(R.id.btn_next).performClick();
        assertTrue(next(guide) instanceof UserLogin);

        // A second launch in the same test skips the guide.
        assertTrue(next(launch()) instanceof UserLogin);
    }

    @Test
    public void loggedInLaunchOpensTheHouseTab() throws Exception {
        loggedIn("13800138000", "secret1");

        Activity index = next(launch());
        assertTrue(index instanceof Index);
        // Index opens on tab 0, the house tab, and that tab's button text is shown in the colour
        // #8AD520.
        assertEquals(0, ((Index) index).getTabHost().getCurrentTab());
        assertTrue(tab(index) instanceof House);
        assertEquals(Color.parseColor("#8AD520"), ((RadioButton) index.findViewById(R.id.rbtn_house)).getCurrentTextColor());
    }
}
