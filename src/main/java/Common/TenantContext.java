/*
 * Holds a public Android Context field; Init has an empty body.
 */
package Common;

import android.content.Context;

public class TenantContext {
    public Context context;


    public void Init() {
    }
}
