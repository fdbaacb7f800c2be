/*
 * Drives the account-book screens, starting from Index opened on tab 1. book() seeds the backend
 * user with custom type 18 and the given records, then runs the two sync calls a login makes
 * (types, then details) before building Index. Screens are not started automatically, so open()
 * builds each one from the intent the previous screen sent, and back() replays the lifecycle so a
 * covered screen reloads. Checks compare the visible texts joined with "|", the backend's
 * templates and details maps, and queries on the local AccountBook.
 */
package synorel.com.tenant.accountBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DB.AccountBook;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Server.BackendCase;
import Server.RestApi.AccountBookApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import backend.State;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import synorel.com.tenant.Adapter.AccoutTypeAdapter;
import synorel.com.tenant.App;
import synorel.com.tenant.AppCase;
import synorel.com.tenant.Index;
import synorel.com.tenant.R;

/**
 * The account book from its tab: the month on the tab, recording, editing, custom types, the
 * history and the year view, each stored on the phone and on the backend stand-in.
 */
public class AccountBookJobsTest extends AppCase {
    /**
     * Both come from the clock when the test runs; MONTH is 1-based because Calendar.MONTH counts
     * from 0.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
    /**
     * Read directly after each action to check what the phone stored.
     */
    private final AccountBook local = new AccountBook(App.getAppContext());
    private State.User user;
    private ActivityController<Index> index;

    /**
     * Month and day are padded to two digits and the year is not: date(987, 3, 5) gives
     * "987-03-05".
     */
    private static String date(int year, int month, int day) {
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }

    /**
     * A logged-in app whose book on the stand-in holds custom type 18 (宠物) and the records
     * ("date,type,money,remark", ids from 101), synced as a login syncs it; its account-book tab.
     */
    private Activity book(String... records) throws Exception {
        // Record ids are 101 plus the count already seeded, so the first is 101 and the second
        // 102. Splitting with limit -1 keeps an empty remark: "d,14,3000," gives four fields, with
        // f[3] empty.
        user = backend.state.user(loggedIn("13800138000", "secret1"));
        user.templates.put(18, new JSONObject().put("TempId", 18).put("IconName", "Custom").put("TemplateName", "宠物")
                .put("Type", 0).put("Description", ""));
        for (String record : records) {
            String[] f = record.split(",", -1);
            int id = 101 + user.details.size();
            user.details.put(id, new JSONObject().put("Id", id).put("TemplateId", Integer.parseInt(f[1]))
                    .put("Money", Double.parseDouble(f[2])).put("Remark", f[3]).put("RecordTime", f[0]));
        }
        AccountBookApi sync = new AccountBookApi();
        BackendCase.Reply types = new BackendCase.Reply();
        BackendCase.Reply details = new BackendCase.Reply();
        sync.getAccontType(types);
        sync.getAccountBook(details);
        // Concatenating the two replies checks both calls at once; each must be SUCCESS.
        assertEquals("SUCCESSSUCCESS", types.get() + details.get());
        // TabIndex 1 selects the account-book tab, and setup() runs the screen through create,
        // start and resume.
        index = Robolectric.buildActivity(Index.class, new Intent(App.getAppContext(), Index.class).putExtra("TabIndex", 1)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return tab(index.get());
    }

    /**
     * Opens the screen that from started, checking its class; its controller.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent. Building the screen from it keeps its
        // extras, such as the record being edited.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Back on a screen that another one covered.
     */
    private static void back(ActivityController<?> screen) {
        // Pause, stop, restart, resume: the same order a covered screen goes through when it comes
        // back.
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Activity screen) {
        return String.join("|", texts(screen));
    }

    /**
     * Presses keypad keys: digits, '.' and 'S' save, 'N' save and next.
     */
    private static void press(Activity single, String keys) {
        int[] digits = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        for (char key : keys.toCharArray()) {
            // Only these characters are mapped; for example '3' picks digits[3].
            click(single, key == '.' ? R.id.btn_point : key == 'S' ? R.id.btn_save : key == 'N' ? R.id.btn_save_to_eidt : digits[key - '0']);
        }
    }

    private static View segment(Activity screen, int id, int index) {
        return ((ViewGroup) screen.findViewById(id)).getChildAt(index);
    }

    private static View cell(Activity single, int position) {
        // Idling first lets the grid bind its rows, so the holder at the given position can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) single.findViewById(R.id.rv_account_type)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void typeInDialog(String text) {
        // The dialog's custom view is the EditText; its text is set and then the positive button
        // confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger on the list's row at position, moved dx sideways (0 for a tap) and lifted.
     */
    private static View touch(ListView list, int position, int dx) {
        // Rows are counted from the first visible position. The touch lands at 80% of the row
        // width, mid-height, as seven events over 120 ms. Each event moves dx/6, so dx -300 ends
        // 300 px to the left. Idling for one second lets any fling or click that follows finish.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() * 0.8f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + dx * i / 6f, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    @Test
    public void tabShowsThisMonthsTotalsAndRecordsByDay() throws Exception {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The last-month record must not count. Expenses are 25.5 + 4.5 = 30.00, income is 3000,
        // and the balance is 3000 - 30 = 2970.00.
        Activity tab = book(date(YEAR, MONTH, 1) + ",1,25.5,午饭", date(YEAR, MONTH, 1) + ",14,3000,",
                date(YEAR, MONTH, 2) + ",3,4.5,公交", date(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 3) + ",1,100,");
        assertTrue(tab instanceof AbookIndex);
        String shown = shown(tab);
        assertTrue(shown, shown.contains("支出|30.00|收入|3000.00|结余|2970.00"));
        String month = String.format(Locale.US, "%02d月", MONTH);
        // Type 1 shows as 餐饮, 14 as 工资 and 3 as 交通. The income row with an empty remark shows no
        // remark text.
        assertTrue(shown, shown.matches(".*\\|" + month + "01日-星期.\\|餐饮\\|-25.50\\|午饭\\|工资\\|\\+3000.00\\|"
                + month + "02日-星期.\\|交通\\|-4.50\\|公交\\|记一笔"));
    }

    @Test
    public void recordTakesSideTypeAmountDateAndRemarkAndShowsOnTheTab() throws Exception {
        Activity tab = book();
        assertTrue(texts(tab).contains("本月还没有记账"));
        click(tab, R.id.btn_record);
        Activity single = open(tab, AbookSingle.class).get();
        // Saving with no amount toasts and leaves the screen open.
        press(single, "S");
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(single.isFinishing());

        // Segment 1 is the income side. Its cell 1 is saved as template 15 and shown as 兼职.
        segment(single, R.id.st_btn, 1).performClick();
        cell(single, 1).performClick();
        press(single, "88.5");
        click(single, R.id.tv_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, hence MONTH - 1.
        picker.updateDate(YEAR, MONTH - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(single, R.id.btn_remark);
        // The 17-character remark is stored as its first 15 characters.
        typeInDialog("一二三四五六七八九十一二三四五六七");
        press(single, "S");
        await(single::isFinishing);

        // The backend held no details, so the new record takes id 1.
        assertEquals("{\"Id\":1,\"TemplateId\":15,\"Money\":88.5,\"Remark\":\"一二三四五六七八九十一二三四五\",\"RecordTime\":\"" + date(YEAR, MONTH, 1) + "\"}",
                user.details.get(1).toString());
        back(index);
        String shown = shown(tab);
        assertTrue(shown, shown.contains("收入|88.50|结余|88.50"));
        assertTrue(shown, shown.contains("兼职|+88.50|一二三四五六七八九十一二三四五|记一笔"));
    }

    @Test
    public void recordEditedFromTheHistoryIsSavedOnThePhoneAndTheServer() throws Exception {
        Activity tab = book(date(YEAR, MONTH, 1) + ",1,25.5,午饭");
        click(tab, R.id.ll_history);
        ActivityController<AbookHistory> history = open(tab, AbookHistory.class);
        segment(history.get(), R.id.sv_history, 0).performClick();
        // Segment 0 is the day list. Position 1 is the first record, under the day heading.
        touch((ListView) history.get().findViewById(R.id.lv_detail), 1, 0);
        Activity single = open(history.get(), AbookSingle.class).get();
        String shown = shown(single);
        // The editor opens with the record's amount, date, side and type already filled, and its
        // remark prefilled in the remark dialog.
        assertTrue(shown, shown.startsWith("支出|收入|25.50|") && shown.contains(String.format(Locale.US, "|%02d月01日|备注|", MONTH)));
        RecyclerView grid = (RecyclerView) single.findViewById(R.id.rv_account_type);
        assertTrue(((AccountTypeInfo) ((AccoutTypeAdapter) grid.getAdapter()).getItem(0)).isChoose());
        click(single, R.id.btn_remark);
        assertEquals("午饭", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        typeInDialog("晚饭");

        cell(single, 2).performClick();
        // The saved amount is 30, not 30 added after the old 25.50.
        press(single, "30S");
        await(single::isFinishing);
        assertEquals(30.0, user.details.get(101).getDouble("Money"), 0.001);
        assertEquals(3, user.details.get(101).getInt("TemplateId"));
        assertEquals("晚饭", user.details.get(101).getString("Remark"));
        // The phone still holds a single record on that day, now changed.
        List<AccountBookInfo> day = local.getAllBookInfoByDay(YEAR, MONTH, 1);
        assertEquals(1, day.size());
        assertEquals("交通 30.0 晚饭", day.get(0).getAccountTypeInfo().getTypeName() + " " + day.get(0).getAccount() + " " + day.get(0).getRemake());
        back(history);
        assertTrue(shown(history.get()).contains("交通|-30.00|晚饭"));
    }

    @Test
    public void customTypeIsAddedRenamedAndDeletedWithItsRecords() throws Exception {
        Activity tab = book();
        click(tab, R.id.btn_record);
        Activity single = open(tab, AbookSingle.class).get();
        RecyclerView grid = (RecyclerView) single.findViewById(R.id.rv_account_type);
        // The add cell is the last in the grid. Once a type is added, the new type takes this
        // position and pushes the add cell one further on, so later uses of `add` reach type 19.
        int add = grid.getAdapter().getItemCount() - 1;
        cell(single, add).performClick();
        // The five-character name is stored as its first four characters, under TempId 19, one
        // past the highest existing type.
        typeInDialog("猫粮罐头盒");
        awaitToast("新增类型成功");
        assertEquals("{\"TempId\":19,\"IconName\":\"Custom\",\"TemplateName\":\"猫粮罐头\",\"Type\":0,\"Description\":\"\"}",
                user.templates.get(19).toString());
        assertEquals(19, local.getMaxBookTypeID());
        // 'N' saves and stays open for the next record, so the test waits for its toast rather
        // than for the screen to finish.
        press(single, "9N");
        awaitToast("保存成功");
        assertEquals(19, user.details.get(1).getInt("TemplateId"));
        assertEquals(1, local.getAccountBookByTypeId(19));

        cell(single, add).performLongClick();
        // Long press item 0 renames the type, with the current name prefilled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("猫粮罐头", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        typeInDialog("猫砂");
        awaitToast("修改成功");
        assertEquals("猫砂", user.templates.get(19).getString("TemplateName"));
        assertTrue(shown(single).contains("宠物|猫砂|添加"));

        cell(single, add).performLongClick();
        // Item 1 deletes the type. The warning's neutral button confirms, and the type's records
        // go with it both on the backend and on the phone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除类型会将该类型的流水一起删除", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitToast("删除成功");
        assertFalse(user.templates.containsKey(19));
        assertTrue(user.details.isEmpty());
        assertEquals(18, local.getMaxBookTypeID());
        assertEquals(0, local.getAccountBookByTypeId(19));
        assertTrue(shown(single).contains("宠物|添加"));
    }

    @Test
    public void historyStepsMonthsSwitchesListsOpensTypesAndRecordsAndDeletesBySwipe() throws Exception {
        // Expenses this month are 25.5 + 4.5 = 30, split 85.0% and 15.0%; income is 3000 at
        // 100.0%. The record from the previous year must not count.
        Activity tab = book(date(YEAR, MONTH, 1) + ",1,25.5,午饭", date(YEAR, MONTH, 1) + ",3,4.5,公交",
                date(YEAR, MONTH, 2) + ",14,3000,", date(YEAR - 1, 12, 31) + ",1,10,");
        click(tab, R.id.ll_history);
        ActivityController<AbookHistory> controller = open(tab, AbookHistory.class);
        Activity history = controller.get();
        String shown = shown(history);
        assertTrue(shown, shown.contains(YEAR + "年" + MONTH + "月|下月|支出|30.00|收入|3000.00|结余|2970.00|明细|统计|"
                + "收入类型|工资|100.0%|+3000.00|支出类型|餐饮|85.0%|-25.50|交通|15.0%|-4.50|记一笔"));
        // Touching position 3 of the statistics list opens AbookDetail for 餐饮.
        touch((ListView) history.findViewById(R.id.lv_all), 3, 0);
        shown = shown(open(history, AbookDetail.class).get());
        assertTrue(shown, shown.matches(".*\\|餐饮\\|85.0%\\|" + YEAR + "-" + MONTH + "\\|-25.50\\|01日 星期.\\|午饭\\|-25.50"));

        segment(history, R.id.sv_history, 0).performClick();
        ListView days = (ListView) history.findViewById(R.id.lv_detail);
        shown = shown(history);
        // Each record row in the day list carries its own delete button.
        assertTrue(shown, shown.matches(".*\\|01日 星期.\\|餐饮\\|-25.50\\|午饭\\|删除\\|交通\\|-4.50\\|公交\\|删除\\|02日 星期.\\|工资\\|\\+3000.00\\|删除\\|记一笔"));
        touch(days, 1, 0);
        open(history, AbookSingle.class);
        back(controller);

        // Position 2 is the day-1 transport record, id 102. A 300 px swipe to the left scrolls the
        // row open to its delete button.
        View row = touch(days, 2, -300);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.btn_del).performClick();
        awaitToast("删除成功");
        assertFalse(user.details.containsKey(102));
        assertEquals(1, local.getAllBookInfoByDay(YEAR, MONTH, 1).size());
        // Deleting the 4.50 transport record leaves 25.50 in expenses.
        assertTrue(shown(history).contains("支出|25.50|"));

        // MONTH steps back from the current month reach December of the previous year; for MONTH 3
        // the path is 3, 2, 1, 12.
        for (int i = 0; i < MONTH; i++) {
            click(history, R.id.btn_left);
        }
        assertTrue(shown(history).contains((YEAR - 1) + "年12月|下月|支出|10.00|"));
        click(history, R.id.btn_right);
        assertTrue(shown(history).contains(YEAR + "年1月|"));
    }

    @Test
    public void yearViewShowsEachMonthStepsYearsAndOpensAMonth() throws Exception {
        // The year's totals are 20 spent and 100 earned, a balance of 80. The previous year holds
        // only the 5 spent in December.
        Activity tab = book(date(YEAR, 1, 5) + ",1,20,", date(YEAR, 1, 6) + ",14,100,", date(YEAR - 1, 12, 31) + ",3,5,");
        click(tab, R.id.ll_history);
        Activity history = open(tab, AbookHistory.class).get();
        click(history, R.id.tv_compare);
        Activity comp = open(history, AbookComp.class).get();
        String shown = shown(comp);
        assertTrue(shown, shown.contains(YEAR + "年总|下一年|支出|20.00|收入|100.00|结余|80.00|"
                + "1月|收入：100.00|支出：20.00|￥ 80.00|2月|收入：0.00|支出：0.00|￥ 0.00|3月"));
        ListView months = (ListView) comp.findViewById(R.id.lv_currYear);
        // The year list always has twelve month rows, empty months showing 0.00.
        assertEquals(12, months.getCount());

        click(comp, R.id.btn_left);
        shown = shown(comp);
        assertTrue(shown, shown.contains((YEAR - 1) + "年总|下一年|支出|5.00|收入|0.00|结余|-5.00|1月|收入：0.00"));
        // Scrolling first lays out the December row, since touch() finds rows by their visible
        // index.
        months.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        touch(months, 11, 0);
        shown = shown(open(comp, AbookHistory.class).get());
        assertTrue(shown, shown.contains((YEAR - 1) + "年12月|下月|支出|5.00|收入|0.00|结余|-5.00|"));
    }
}
