/*
 * Implements an on-screen numeric keypad that types a money amount into a caller-supplied TextView
 * and passes its two save keys to the hosting activity. The two-argument constructor inflates the
 * keypad and sends every key to onClick, which maps the key to a code, updates the integer and
 * fractional digit buffers and the point flag, then rewrites the display as digits, a point and
 * exactly two decimals. setEditText binds the target view and activity and resets the buffers, and
 * it must come before any key press; clean resets everything and shows 0.00.
 */
package CustomControls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import synorel.com.tenant.accountBook.AbookSingle;

import io.rong.imkit.R;

public class KeyboardView extends LinearLayout implements View.OnClickListener {
    private TextView btn_num0;
    private TextView btn_num1;
    private TextView btn_num2;
    private TextView btn_num3;
    private TextView btn_num4;
    private TextView btn_num5;
    private TextView btn_num6;
    private TextView btn_num7;
    private TextView btn_num8;
    private TextView btn_num9;
    private TextView btn_point;
    private TextView btn_save;
    private TextView btn_save_to_eidt;
    private LinearLayout btn_del;
    private View layout;

    private LayoutInflater inflater;
    /**
     * Code of the last key: 0–9 are digits, 10 is the point, 11 is delete, and -1 and -2 are the
     * two save keys; only codes 0 and up redraw the display.
     */
    private int primaryCode = 0;
    /**
     * True once the point key is pressed; digits typed after that go to tempNum2.
     */
    private boolean isPoint; //小数点
    private String tempNum1;//整数
    private String tempNum2;//小数（2）
    /**
     * View that shows the formatted amount, bound in setEditText.
     */
    private TextView ed;
    /**
     * Host activity for the save keys; onClick casts it to AbookSingle, so it must be one.
     */
    private Activity act;

    /**
     * Does not call initView, so no keypad is inflated and no listeners are set.
     */
    public KeyboardView(Context context) {
        super(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the keypad into this view as a child, looks up each key by id and registers this
     * view as the listener of all fourteen keys.
     */
    public void initView(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.layout = this.inflater.inflate(R.layout.rc_fr_dialog_alter, this, true);

        btn_num0 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num0);
        btn_num1 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num1);
        btn_num2 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num2);
        btn_num3 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num3);
        btn_num4 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num4);
        btn_num5 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num5);
        btn_num6 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num6);
        btn_num7 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num7);
        btn_num8 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num8);
        btn_num9 = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_num9);
        btn_del = (LinearLayout) layout.findViewById(synorel.com.tenant.R.id.btn_del);
        btn_point = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_point);
        btn_save_to_eidt = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_save_to_eidt);
        btn_save = (TextView) layout.findViewById(synorel.com.tenant.R.id.btn_save);

        btn_num0.setOnClickListener(this);
        btn_num1.setOnClickListener(this);
        btn_num2.setOnClickListener(this);
        btn_num3.setOnClickListener(this);
        btn_num4.setOnClickListener(this);
        btn_num5.setOnClickListener(this);
        btn_num6.setOnClickListener(this);
        btn_num7.setOnClickListener(this);
        btn_num8.setOnClickListener(this);
        btn_num9.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_save_to_eidt.setOnClickListener(this);
    }

    /**
     * Also empties both buffers and clears the point flag, so typing starts fresh; onClick reads
     * these buffers, so this must run before the first key press.
     */
    public void setEditText(Activity act, TextView edit) {
        this.ed = edit;
        this.act = act;
        isPoint = false;
        tempNum1 = "";
        tempNum2 = "";
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case synorel.com.tenant.R.id.btn_num0: //0
                primaryCode = 0;
                break;
            case synorel.com.tenant.R.id.btn_num1: //1
                primaryCode = 1;
                break;
            case synorel.com.tenant.R.id.btn_num2: //2
                primaryCode = 2;
                break;
            case synorel.com.tenant.R.id.btn_num3: //3
                primaryCode = 3;
                break;
            case synorel.com.tenant.R.id.btn_num4: //4
                primaryCode = 4;
                break;
            case synorel.com.tenant.R.id.btn_num5: //5
                primaryCode = 5;
                break;
            case synorel.com.tenant.R.id.btn_num6: //6
                primaryCode = 6;
                break;
            case synorel.com.tenant.R.id.btn_num7: //7
                primaryCode = 7;
                break;
            case synorel.com.tenant.R.id.btn_num8: //8
                primaryCode = 8;
                break;
            case synorel.com.tenant.R.id.btn_num9: //9
                primaryCode = 9;
                break;
            case synorel.com.tenant.R.id.btn_point: //.
                primaryCode = 10;
                break;
            case synorel.com.tenant.R.id.btn_del: //del
                primaryCode = 11;
                // Delete trims the fractional buffer first, then the integer buffer; emptying
                // either one clears the point flag, so the next digit goes to the integer part.
                if (tempNum2.length() != 0) {
                    tempNum2 = tempNum2.substring(0, tempNum2.length() - 1);
                    if (tempNum2.length() == 0) {
                        isPoint = false;
                    }
                } else if (tempNum1.length() != 0) {

                    tempNum1 = tempNum1.substring(0, tempNum1.length() - 1);
                    if (tempNum1.length() == 0) {
                        isPoint = false;
                    }
                }

                break;
            case synorel.com.tenant.R.id.btn_save:
                // Save keys send (1, -1) or (1, -2) to the activity, and the negative code skips
                // the redraw below.
                primaryCode = -1;
                ((AbookSingle) act).onItemClick(1, primaryCode);
                break;
            case synorel.com.tenant.R.id.btn_save_to_eidt:
                primaryCode = -2;
                ((AbookSingle) act).onItemClick(1, primaryCode);
                break;
        }

        if (primaryCode >= 0) {
            // Code 11 (delete) matches neither branch below and only redraws.
            if (primaryCode == 10) {
                isPoint = true;
            } else if (primaryCode < 10) {
                if (isPoint) {
                    // At most two decimals and eight integer digits are kept; any further digits
                    // are dropped silently.
                    if (tempNum2.length() < 2) {
                        tempNum2 += primaryCode;
                    }
                } else {
                    if (tempNum1.length() < 8) {
                        tempNum1 += primaryCode;
                    }
                }
            }

            String finalNum1;
            if (tempNum1.length() == 0) {
                finalNum1 = "0";
            } else {
                finalNum1 = "" + tempNum1;
            }

            String finalNum2;
            // Pads the decimals to two places: typing 1, 2, point, 5 gives tempNum2 "5", finalNum2
            // "50" and the display 12.50.
            if (tempNum2.length() == 0) {
                finalNum2 = "00";
            } else if (tempNum2.length() == 1) {
                finalNum2 = tempNum2 + "0";
            } else {
                finalNum2 = tempNum2;
            }

            // The text changes only when the string is 1–8 digits, a point and exactly two digits.
            if (checkString(finalNum1 + "." + finalNum2)) {
                ed.setText(finalNum1 + "." + finalNum2);
            }
            // Stops leading zeros: pressing 0 first leaves tempNum1 "0", which shows as 0.00 and
            // is then emptied, so a following 7 displays 7.00 rather than 07.00.
            if (finalNum1.equals("0")) {
                tempNum1 = "";
            }
        }
    }


    /**
     * Matches the whole string against the amount format, compiling the pattern on each call.
     */
    private boolean checkString(String str) {
        String regEx = "\\d{1,8}\\.\\d{2}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Empties both digit buffers, drops the point and resets the display to "0.00".
     */
    public void clean() {
        isPoint = false;
        tempNum1 = "";
        tempNum2 = "";
        ed.setText("0.00");
    }
}
