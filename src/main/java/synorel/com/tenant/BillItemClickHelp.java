/*
 * Callback receiving a clicked bill row's view, parent, position and widget id.
 */
package synorel.com.tenant;

import android.view.View;

interface BillItemClickHelp {

    void onClick(View item, View widget, int position, int which);
}
