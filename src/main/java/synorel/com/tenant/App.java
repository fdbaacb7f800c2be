package synorel.com.tenant;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its Context for the DB classes, Parameters and the services, which
 * reach it through getAppContext().
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs, so getAppContext returns null if called earlier, for example
        // from a content provider.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
