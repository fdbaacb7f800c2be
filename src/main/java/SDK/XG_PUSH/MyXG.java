package SDK.XG_PUSH;

import Common.PublicMethod;

import android.content.Context;

/**
 * The screens' handle on XG push: registering stores the device token and sends it to the server,
 * as PublicMethod does.
 */
public class MyXG {
    private PublicMethod publicMethod;

    /**
     * Each MyXG wraps its own PublicMethod built on this context; both calls just delegate to it.
     */
    public MyXG(Context context) {
        publicMethod = new PublicMethod(context);
    }

    public void XG_Register() {
        publicMethod.XG_Register();
    }

    public void XG_Unregister() {
        publicMethod.XG_Unregister();
    }
}
