/*
 * Receives a row's panel tap: row view, parent, position and panel id.
 */
package synorel.com.tenant;

import android.view.View;

interface LandLordItemClickHelp {
    void onClick(View item, View widget, int position, int which);
}
