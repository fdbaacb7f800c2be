/*
 * Shows the notices stored locally for one customer, whose id arrives in the CustomerId intent
 * extra. Init wires the views and helpers and must run before BindData. BindData loads the list
 * once in onCreate, feeds it to a SimpleAdapter and opens NoticeDetail for a tapped row. The
 * loaded list is kept in lst so that click positions can be mapped back to notices.
 */
package synorel.com.tenant;

import DB.DB_Helper;
import DB.Notice;

import Server.WebService.UserService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeList extends Activity {

    private LinearLayout actionbar_back;

    private ListView lv_notice;
    private TextView tv_none_data;

    private String customerId;
    /**
     * Local notice store; its result for this customer is kept in lst, which backs both the
     * adapter rows and the click lookups.
     */
    private Notice dal_notice;
    private List<Model.Notice> lst;

    private UserService userService;
    private OnclickListenner onclickListenner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        Init();
        BindData();
    }

    private void Init() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        tv_none_data = (TextView) findViewById(R.id.tv_none_data);
        lv_notice = (ListView) findViewById(R.id.lv_notice);
        customerId = getIntent().getStringExtra("CustomerId");
        dal_notice = new Notice(this);
        userService = new UserService();
        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        // Reports this screen visit through UserService each time Init runs, before any data is
        // loaded.
        userService.AddOperation("查看房东通知", "查看通知列表");
    }

    private void BindData() {
        lst = dal_notice.GetNoticeByCustomerId(customerId);

        if (lst != null && lst.size() > 0) {
            tv_none_data.setVisibility(View.GONE);
            // The from-array must match the map keys built in getNoticeData; an Integer under
            // Status makes SimpleAdapter set that drawable resource on the row's ImageView.
            SimpleAdapter adapter = new SimpleAdapter(this, getNoticeData(), R.layout.listview_noticelist, new String[]{"Status", "Title", "CreateTime"}, new int[]{R.id.iv_notice_status, R.id.tv_Notice_Title, R.id.tv_Date});
            lv_notice.setAdapter(adapter);
        } else {
            lv_notice.setVisibility(View.VISIBLE);
        }


        //注入选择事件
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //置为已读状态
                ImageView img = (ImageView) view.findViewById(R.id.iv_notice_status);
                // Turns the tapped row's icon gray at once; this method does not write the
                // notice's status back to the store.
                img.setImageDrawable(getResources().getDrawable(R.mipmap.note_gray));

                // Position indexes lst directly because getNoticeData builds one row per notice in
                // lst order.
                Model.Notice notice = lst.get(position);
                Intent intent = new Intent(NoticeList.this, NoticeDetail.class);
                intent.putExtra("NoticeId", notice.noticeId);
                intent.putExtra("CustomerId", customerId);
                startActivity(intent);
            }
        });
    }

    private List<Map<String, Object>> getNoticeData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < lst.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Status 3 maps to the gray icon and any other value to the red one, so a notice with
            // status 1 shows red.
            map.put("Status", lst.get(i).status == 3 ? R.mipmap.note_gray : R.mipmap.note_red);
            map.put("Title", lst.get(i).title);
            map.put("CreateTime", DB_Helper.getStringDate(lst.get(i).createTime, "yyyy-MM-dd"));
            data.add(map);
        }
        return data;
    }

    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
