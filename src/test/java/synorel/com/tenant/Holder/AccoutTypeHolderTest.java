/*
 * Seeds two account types into the local AccountBook table, opens the AbookSingle entry screen,
 * and reaches the cells of its rv_account_type grid through their view holders. The type with id 1
 * lands at position 0 and the one with id 20 at position 1. A tap marks only the tapped item as
 * chosen. A long press on the id-1 type only shows a toast that system types cannot be changed or
 * deleted, while a long press on the id-20 type opens a dialog whose first item edits the type.
 */
package synorel.com.tenant.Holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DB.AccountBook;

import Model.AccountTypeInfo;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import synorel.com.tenant.Adapter.AccoutTypeAdapter;
import synorel.com.tenant.App;
import synorel.com.tenant.R;
import synorel.com.tenant.accountBook.AbookSingle;

/**
 * The type grid of the entry screen: a tap and a long press reach the screen with the cell's
 * position.
 */
@RunWith(RobolectricTestRunner.class)
public class AccoutTypeHolderTest {

    /**
     * Types are inserted straight into the database before the screen is built, so the screen
     * reads them when it is created; both use book type 0.
     */
    private static void addType(int id, String name, String image) {
        AccountTypeInfo type = new AccountTypeInfo();
        type.setAccountBookTypeID(id);
        type.setTypeName(name);
        type.setImageName(image);
        type.setBookType(0);
        new AccountBook(App.getAppContext()).InsertAccountType(type);
    }

    @Test
    public void tapChoosesTheTappedTypeAndLongPressOpensItsMenu() {
        addType(1, "餐饮", "Eat");
        addType(20, "宠物", "Custom");
        AbookSingle screen = Robolectric.buildActivity(AbookSingle.class).setup().get();
        // Idling the main looper runs the posted layout work, so the view holders exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.rv_account_type);
        AccoutTypeAdapter adapter = (AccoutTypeAdapter) grid.getAdapter();
        // The holder's own text view shows the type name, which confirms the id-20 type sits at
        // position 1.
        assertEquals("宠物", ((AccoutTypeHolder) grid.findViewHolderForAdapterPosition(1)).tv.getText().toString());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AccountTypeInfo) adapter.getItem(1)).isChoose());
        // Choosing one cell leaves the other unchosen.
        assertFalse(((AccountTypeInfo) adapter.getItem(0)).isChoose());

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the id-1 type ends in a toast and opens no menu.
        assertEquals("系统类型无法修改删除", ShadowToast.getTextOfLatestToast());
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The dialog is read without idling the looper, so it is shown during the long click
        // itself.
        assertEquals("修改类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }
}
