package synorel.com.tenant;

import Common.Parameters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the update address in the phone's browser, where the new version is downloaded.
 */
public class Update_Page extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once, so Back from the browser skips this screen.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Parameters.APP_Update_URL)));
        finish();
    }
}
