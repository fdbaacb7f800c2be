/*
 * Gives the tapped row, widget, row position and an int that tells the taps apart.
 */
package synorel.com.tenant;

import android.view.View;

/**
 * ListView中某一项中的控件的点击事件的处理接口
 */
interface ListItemClickHelp {
    void onClick(View item, View widget, int position, int which);
}
