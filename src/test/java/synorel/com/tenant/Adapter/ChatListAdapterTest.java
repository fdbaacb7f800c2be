/*
 * Builds a ChatListAdapter over two sent messages, a picture with content type 3 and a text with
 * content type 1, and logs every tap and long press that reaches its callback as position, whether
 * tv_text fired, and resid. The same row is bound first to the picture, then recycled for the
 * text, and the same tv_text view is pressed after each binding. The expected log shows that resid
 * carries the message id (7, then 8), and that once the row holds text, a tap no longer fires
 * while a long press names row 1.
 */
package synorel.com.tenant.Adapter;

import static org.junit.Assert.assertEquals;

import Model.ChatMessage;

import Tools.ImageHelp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import synorel.com.tenant.Adapter.ClickInterface.IChatAdapterEvent;
import synorel.com.tenant.App;
import synorel.com.tenant.R;

/**
 * The chat rows' taps and long presses, as the chat screen gets them: each names its own row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    /**
     * An outgoing message (From_Send) with only an id and a content type set.
     */
    private static ChatMessage sent(int id, int contentType) {
        ChatMessage message = new ChatMessage();
        message.id = id;
        message.messageType = ChatListAdapter.MessageType.From_Send;
        message.contentType = contentType;
        return message;
    }

    @Test
    public void eventsNameTheirRowAndARecycledTextRowTakesNoPictureTap() {
        final List<String> events = new ArrayList<String>();
        ChatMessage picture = sent(7, 3);
        // A blank 4 by 4 bitmap as Base64 gives the picture message something to show.
        picture.picture = ImageHelp.bitmapToBase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ChatMessage text = sent(8, 1);
        text.text = "你好";
        ChatListAdapter adapter = new ChatListAdapter(App.getAppContext(), new ArrayList<ChatMessage>(Arrays.asList(picture, text)),
                new IChatAdapterEvent() {
                    public void onClick(View view, View parent, int position, int id, int resid) {
                        events.add("tap " + position + " " + (id == R.id.tv_text) + " " + resid);
                    }

                    public void onLongClick(View view, View parent, int id, int position, int resid) {
                        events.add("press " + position + " " + (id == R.id.tv_text) + " " + resid);
                    }
                }, null, null);
        FrameLayout parent = new FrameLayout(App.getAppContext());

        // A null convertView makes the adapter inflate a fresh row.
        View row = adapter.getView(0, null, parent);
        View textView = row.findViewById(R.id.tv_text);
        textView.performClick();
        textView.performLongClick();
        // Handing back the old row makes the adapter rebind it to the text message, so textView is
        // still the view that gets pressed.
        adapter.getView(1, row, parent);
        textView.performClick();
        textView.performLongClick();
        // Only three events: the tap on the recycled text row adds nothing.
        assertEquals(Arrays.asList("tap 0 true 7", "press 0 true 7", "press 1 true 8"), events);
    }
}
