package synorel.com.tenant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the listing's point ("Lat", "Lng") by handing it on to the phone's map app.
 */
public class Amap extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0, so the point is 0,0. finish() leaves only the map app
        // showing.
        double lat = getIntent().getDoubleExtra("Lat", 0);
        double lng = getIntent().getDoubleExtra("Lng", 0);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
        finish();
    }
}
