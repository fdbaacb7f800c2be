package synorel.com.tenant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import synorel.com.tenant.userLogin.UserLogin;

/**
 * Shown once, on the first launch; it leads on to the login screen.
 */
public class Guide extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(Guide.this, UserLogin.class));
        // Finishing removes Guide from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
