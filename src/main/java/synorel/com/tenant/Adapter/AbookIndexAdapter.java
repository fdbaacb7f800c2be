/*
 * Flattens a list of AccountBookInfo groups into one ListView sequence. Each group contributes
 * getItemCount() rows, and the first row of every group is a non-clickable date header. getCount
 * sums the group sizes, and getItem, getItemViewType and isEnabled map a flat position back to its
 * group by subtracting running group offsets. getItem also records the group and in-group index it
 * resolved in two fields. getView reads those fields right after calling getItem for the same
 * position to choose which divider line a row shows. The data arrives through setData, not the
 * constructor.
 */
package synorel.com.tenant.Adapter;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Tools.DateHelp;
import Tools.StringHelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IHistoryAdapterEvent;
import synorel.com.tenant.R;

import java.util.List;

public class AbookIndexAdapter extends BaseAdapter {
    // 最近一次 getItem 定位到的分组下标及组内下标
    private int index = 0;
    /**
     * Together with index above, this is written by every getItem call and read in getView, so
     * both describe only the most recent lookup; a getItem call for another position in between
     * changes which row's dividers are chosen.
     */
    private int currentIndex = 0;

    /**
     * Groups in display order; while this is null, getCount is 0, getItem returns null and
     * getItemViewType returns TYPE_ITEM.
     */
    private List<AccountBookInfo> list;
    private LayoutInflater mInflater;

    private IHistoryAdapterEvent callback;
    /**
     * Header rows and entry rows use different layouts; getViewTypeCount returns 2 so ListView
     * only recycles a view into a row of the same type.
     */
    private final static int TYPE_CATEGORY_ITEM = 0;
    private final static int TYPE_ITEM = 1;

    public AbookIndexAdapter(Context contxet) {
        mInflater = LayoutInflater.from(contxet);
    }

    /**
     * Only stores the reference; no notifyDataSetChanged is issued here, so an attached list shows
     * the new data when the caller triggers a refresh.
     */
    public void setData(List<AccountBookInfo> list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        // Example: groups with item counts 3 and 2 give 5 rows, positions 0 to 4.
        int totalCount = 0;
        if (list != null) {
            for (AccountBookInfo info : list) {
                totalCount += info.getItemCount();
            }
        }

        return totalCount;
    }

    @Override
    public Object getItem(int position) {

        if (list == null || position < 0 || position > getCount()) {
            return null;
        }

        // init category item count and child item count
        int categroyFirstIndex = 0;
        // Walks the groups keeping categroyFirstIndex as the flat position of the current group's
        // first row. Example with counts 3 and 2: for position 4, group 0 gives 4 - 0 = 4, not
        // below 3, so the offset becomes 3; group 1 gives 4 - 3 = 1, so that group's item at index
        // 1 is returned with index = 1 and currentIndex = 1.
        for (int i = 0; i < list.size(); i++) {

            AccountBookInfo info = list.get(i);
            index = i;
            int size = info.getItemCount();
            // judge if it is category item
            int categoryIndex = position - categroyFirstIndex;
            currentIndex = categoryIndex;
            if (categoryIndex < size) {
                // return current item for child items
                return info.getItem(categoryIndex);
            }
            // set categroy first index
            categroyFirstIndex += size;
        }
        return null;

    }

    @Override
    public int getItemViewType(int position) {

        if (list == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        }

        // init category item count and child item count
        int categroyFirstIndex = 0;
        for (AccountBookInfo info : list) {
            int size = info.getItemCount();
            // judge if it is category item
            int categoryIndex = position - categroyFirstIndex;
            // A position is a header exactly when it equals some group's starting offset; with
            // counts 3 and 2, positions 0 and 3 are headers.
            if (categoryIndex == 0) {
                return TYPE_CATEGORY_ITEM;
            }
            // set categroy first index
            categroyFirstIndex += size;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);

        switch (itemType) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.abook_history_content_tag, null);
                }
                TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                // A header position resolves to in-group index 0, and the object found there is
                // cast to AccountBookInfo to read the month, day and creation time.
                AccountBookInfo info = (AccountBookInfo) getItem(position);
                // Example: month 3 and day 5 yield "03月05日-星期", followed by whatever
                // DateHelp.getWeek returns for the creation time.
                tv_title.setText(getMonthStr(info.getBookMonth()) + getDayStr(info.getBookDay()) + DateHelp.getWeek(info.getCreateTime()));
                break;
            case TYPE_ITEM:
                // Entry views cache their child lookups in a ViewHolder tag, while header views
                // are recycled without a tag; the separate view types keep the two kinds from
                // sharing views.
                AbookIndexAdapter.ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.abook_history_content_item, null);
                    holder = new AbookIndexAdapter.ViewHolder();
                    holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
                    holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
                    holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                    holder.v_line = convertView.findViewById(R.id.v_line);
                    holder.v_bottomline = convertView.findViewById(R.id.v_bottomline);
                    holder.ll_progress = (LinearLayout) convertView.findViewById(R.id.ll_progress);
                    holder.btn_book = (Button) convertView.findViewById(R.id.btn_book);

                    convertView.setTag(holder);
                } else {
                    holder = (AbookIndexAdapter.ViewHolder) convertView.getTag();
                }
                // This call must come before the divider check below, because it refreshes index
                // and currentIndex for this position.
                AccountBookInfo currentInfo = (AccountBookInfo) getItem(position);

                AccountTypeInfo typeInfo = currentInfo.getAccountTypeInfo();

                holder.iv_icon.setImageResource(typeInfo.getImageSelectId());
                holder.tv_name.setText(typeInfo.getTypeName());
                // Book type 0 is shown with a minus sign and any other type with a plus; the
                // amount is formatted with pattern "0.00", e.g. 12.5 becomes 12.50.
                if (typeInfo.getBookType() == 0) {
                    holder.tv_account.setText("-" + StringHelp.DoubleFormat(currentInfo.getAccount(), "0.00"));
                } else {
                    holder.tv_account.setText("+" + StringHelp.DoubleFormat(currentInfo.getAccount(), "0.00"));
                }

                // When the in-group index equals the size of the group's book list, the row gets
                // the bottom line instead of the inner separator.
                if (currentIndex == list.get(index).getBookLists().size()) {
                    holder.v_line.setVisibility(View.GONE);
                    holder.v_bottomline.setVisibility(View.VISIBLE);
                } else {
                    holder.v_line.setVisibility(View.VISIBLE);
                    holder.v_bottomline.setVisibility(View.GONE);
                }

                // An empty remark hides the remark view, so a recycled row does not keep the
                // previous row's remark.
                if(!currentInfo.getRemake().equals(""))
                {
                    holder.tv_remark.setVisibility(View.VISIBLE);
                    holder.tv_remark.setText(currentInfo.getRemake());
                }else
                {
                    holder.tv_remark.setVisibility(View.GONE);
                }

                // The percent text, progress bar and book button are part of the item layout but
                // are always hidden in this list.
                holder.tv_percent.setVisibility(View.GONE);
                holder.ll_progress.setVisibility(View.GONE);
                holder.btn_book.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    public static class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_account;
        TextView tv_percent;
        TextView tv_remark;
        View v_line;
        View v_bottomline;
        LinearLayout ll_progress;
        Button btn_book;

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    /**
     * Headers report disabled, so ListView does not treat them as clickable; areAllItemsEnabled
     * returning false makes ListView ask here per position.
     */
    @Override
    public boolean isEnabled(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_CATEGORY_ITEM) {
            return false;
        }


        return true;
    }

    /**
     * Pads days below 10 with a leading zero and appends the weekday prefix, e.g. 7 becomes
     * "07日-星期".
     */
    private String getDayStr(int day) {
        String str = "";
        if (day < 10) {
            str = "0" + day + "日-星期";
        } else {
            str = day + "日-星期";
        }

        return str;
    }

    /**
     * Pads months below 10 with a leading zero, e.g. 9 becomes "09月".
     */
    private String getMonthStr(int month) {
        String str = "";
        if (month < 10) {
            str = "0" + month + "月";
        } else {
            str = month + "月";
        }

        return str;
    }
}
