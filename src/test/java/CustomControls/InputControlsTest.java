/*
 * Tests two account-book controls. The first is MaxLengthWatcher, which caps a type name at four
 * characters: whether the text grows by typing or by setText, it is cut back and the cursor is
 * left at the end. The second is SegmentView, whose set-up selects a segment without calling the
 * listener; each later tap reports id 0 with the tapped index and moves the selection.
 */
package CustomControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synorel.com.tenant.Adapter.ClickInterface.MyItemClickListener;
import synorel.com.tenant.App;
import synorel.com.tenant.Holder.AccoutTypeHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The type-name length cap and the expense/income segment switch of the account-book screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InputControlsTest {

    @Test
    public void typeNameIsCappedAtFourCharactersNotBytes() {
        // As AbookSingle renames a type: the watcher is attached before the old name is set.
        EditText ed = new EditText(App.getAppContext());
        // The cap counts characters; each Chinese character here counts as one.
        ed.addTextChangedListener(new MaxLengthWatcher(4, ed));
        ed.setText("水电燃气");
        ed.setSelection("水电燃气".length());
        assertEquals("水电燃气", ed.getText().toString());

        // Five characters are cut back to the first four, and the cursor stays at 4.
        ed.append("费");
        assertEquals("水电燃气", ed.getText().toString());
        assertEquals(4, ed.getSelectionStart());

        // Seven characters set at once become the first four, and the cursor ends at 4.
        ed.setText("房租水电物业费");
        assertEquals("房租水电", ed.getText().toString());
        assertEquals(4, ed.getSelectionEnd());
    }

    @Test
    public void segmentReportsTapsAsTagZeroButNotItsSetUp() {
        final List<String> calls = new ArrayList<String>();
        MyItemClickListener listener = new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AccoutTypeHolder h) {
                calls.add("holder " + position);
            }

            @Override
            public void onItemClick(int id, int position) {
                calls.add(id + "," + position);
            }
        };
        SegmentView segment = new SegmentView(App.getAppContext(), null);
        // The last argument, 1, preselects the second segment; no listener call comes from this.
        segment.setSegmentText(listener, "支出", "收入", 1);
        assertTrue(calls.isEmpty());
        assertTrue(segment.getChildAt(1).isSelected());

        segment.getChildAt(0).performClick();
        // A tap on the already selected segment is still reported, so two taps on segment 0 give
        // two "0,0" entries.
        segment.getChildAt(0).performClick();
        segment.getChildAt(1).performClick();
        // Only the (id, position) overload is called, never the holder overload.
        assertEquals("[0,0, 0,0, 0,1]", calls.toString());
        assertFalse(segment.getChildAt(0).isSelected());
        assertTrue(segment.getChildAt(1).isSelected());
    }
}
