package CustomControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the login screens. With the window resized for the soft keyboard, it reports
 * stateChange(1) when its height shrinks by a keyboard's worth (the keyboard shows) and
 * stateChange(0) when it grows back (the keyboard hides).
 */
public class LoginLinearoutView extends LinearLayout {

    public interface KeyBordStateListener {
        void stateChange(int state);
    }

    private KeyBordStateListener listener;

    public LoginLinearoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 is the first layout; a width change is a rotation, not the keyboard.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Changes of 100dp or less are ignored; at density 3 that is 300 pixels.
        int keyboard = (int) (100 * getResources().getDisplayMetrics().density);
        final int state;
        if (oldh - h > keyboard) {
            state = 1;
        } else if (h - oldh > keyboard) {
            state = 0;
        } else {
            return;
        }
        // Posted, since the listener changes visibilities and this runs inside a layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                listener.stateChange(state);
            }
        });
    }
}
