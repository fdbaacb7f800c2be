/*
 * Callback for a click on a widget inside a list item.
 */
package synorel.com.tenant;

import android.view.View;

/**
 * 自定义一个帮助类
 */

interface RewardItemClickHelp {
    void onClick(View item, View widget, int position, int which);
}
