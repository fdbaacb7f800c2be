package CustomControls;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText at most maxLen characters (String length, so a Chinese character counts one),
 * cutting what goes past the end and leaving the cursor at the end.
 */
public class MaxLengthWatcher implements TextWatcher {
    private int maxLen;
    private EditText editText;

    public MaxLengthWatcher(int maxLen, EditText editText) {
        this.maxLen = maxLen;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLen) {
            // Cutting here calls the watcher again, but the length then equals maxLen, so it
            // stops. With maxLen 5, pasting "abcdefg" leaves "abcde".
            s.delete(maxLen, s.length());
            // Keeps the cursor inside the shortened text.
            editText.setSelection(s.length());
        }
    }
}
