/*
 * Activity that only shows the activity_test_listview layout.
 */
package synorel.com.tenant;

import android.app.Activity;
import android.os.Bundle;

public class test_listview extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_listview);
    }
}
