/*
 * Drives the amount keypad of AbookSingle through its buttons. The test reads the amount text
 * after each run of key presses. A local expense type is inserted before the screen opens. The
 * save test answers the add-entry request through the backend stub and records each Money sent.
 * Because saving completes asynchronously, await waits on its toast or on the screen finishing.
 */
package CustomControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import DB.AccountBook;

import Model.AccountTypeInfo;

import Server.BackendCase;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import synorel.com.tenant.App;
import synorel.com.tenant.R;
import synorel.com.tenant.accountBook.AbookSingle;

/**
 * The amount keypad of the entry screen: its digit rules and its two save keys.
 */
public class KeyboardViewTest extends BackendCase {
    private AbookSingle screen;
    private TextView amount;

    @Before
    public void openEntryScreen() {
        AccountTypeInfo type = new AccountTypeInfo();
        type.setAccountBookTypeID(1);
        type.setTypeName("餐饮");
        type.setImageName("Eat");
        type.setBookType(0);
        // The screen opens with one expense type, id 1, already in the local type table.
        new AccountBook(App.getAppContext()).InsertAccountType(type);
        screen = Robolectric.buildActivity(AbookSingle.class).setup().get();
        amount = (TextView) screen.findViewById(R.id.tv_accout_num);
    }

    /**
     * Presses keys: digits, '.' the point, '<' delete, 'S' save, 'N' save and next.
     */
    private String press(String keys) {
        // Digit keys are looked up by key - '0', so a character outside 0–9 that is not one of
        // '.', '<', 'S' or 'N' fails the index.
        int[] digits = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        for (char key : keys.toCharArray()) {
            int id = key == '.' ? R.id.btn_point : key == '<' ? R.id.btn_del : key == 'S' ? R.id.btn_save
                    : key == 'N' ? R.id.btn_save_to_eidt : digits[key - '0'];
            screen.findViewById(id).performClick();
        }
        // Returns the amount as shown after all the keys, always with two decimals in these tests.
        return amount.getText().toString();
    }

    @Test
    public void amountTakesEightIntegerDigitsTwoDecimalsAndOnePoint() {
        // A leading 0 is dropped: "05" gives 5.
        assertEquals("5.00", press("05"));
        // The keypad holds at most eight integer digits. After 5, the keys 6789012 fill them and
        // the final 3 is ignored.
        assertEquals("56789012.00", press("67890123"));
        // The second '.' is ignored, 3 and 4 fill the two decimals, and 5 is ignored.
        assertEquals("56789012.34", press(".3.45"));
        assertEquals("56789012.30", press("<"));
        // Each '<' removes the last decimal entered: .34 becomes .30, then .00.
        assertEquals("56789012.00", press("<"));
        // With no decimals left, '<' removes the last integer digit and leaves point mode, so the
        // later ".7" starts decimals again.
        assertEquals("5678901.00", press("<"));
        assertEquals("5678901.70", press(".7"));
    }

    @Test
    public void saveKeysCheckTheAmountThenSaveAndCloseOrClearForTheNext() {
        // The server's side of adding an entry, answered here: the amounts it was sent.
        final List<String> sent = new ArrayList<String>();
        backend.rest("/AccountBook/AddAccountDetail", r -> {
            // The Money field is parsed as a double, so "12.5" is recorded as 12.5 and "3" as 3.0.
            sent.add(String.valueOf(Double.parseDouble(r.get("Money"))));
            // The stub's Id is the count of saves so far: 1, then 2.
            return new JSONObject().put("Result", "SUCCESS").put("Id", sent.size());
        });
        press("S");
        // Saving with the amount at 0 shows the empty-amount toast and sends nothing.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

        press("12.5N");
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // 'N' saves, clears the amount to 0.00 and keeps the screen open for the next entry.
        assertEquals("0.00", amount.getText().toString());
        assertFalse(screen.isFinishing());

        press("3S");
        // 'S' saves and closes the screen; only two requests were sent in all.
        await(() -> screen.isFinishing());
        assertEquals("[12.5, 3.0]", sent.toString());
    }
}
