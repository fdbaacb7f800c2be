/*
 * Renders a grouped history list in which each AccountBookInfo in the data list is a day category
 * contributing getItemCount() flat positions. The first position of each category is a disabled
 * header showing the zero-padded day and weekday; the others are entry rows wrapped in a
 * SwipeItemLayout together with a delete panel. Entry rows hide the percentage, progress bar and
 * book button of the item layout and show the remark only when it is non-empty. Tapping delete
 * passes the entry's book id to the IHistoryAdapterEvent callback, and lookups share state through
 * index and currentIndex, which getItem sets and getView reads.
 */
package synorel.com.tenant.Adapter;

import CustomControls.SwipeItemLayout;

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

/**
 * 历史记录列表Adapter
 */
public class AbookHistoryDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AccountBookInfo> list;
    private IHistoryAdapterEvent callback;

    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Left by getItem as the category and in-category offset of the last looked-up position;
     * getView reads them right after its own getItem call to pick the row's divider.
     */
    private int index=0;
    private int currentIndex=0;

    public AbookHistoryDetailAdapter(Context contxet,IHistoryAdapterEvent callback) {
        this.callback=callback;
        mInflater = LayoutInflater.from(contxet);
    }

    public void setData(List<AccountBookInfo> list) {
        this.list = list;

    }


    @Override
    public int getCount() {
        int itemCount = 0;
        if (list != null) {
            for (AccountBookInfo category : list) {
                itemCount += category.getItemCount();
            }
        }
        return itemCount;
    }

    /**
     * Walks the categories, summing their item counts. With counts 2 and 4, position 3 passes the
     * first category (offset 3 is not below 2, so the start becomes 2) and lands on offset 1 of
     * the second, leaving index 1 and currentIndex 1.
     */
    @Override
    public Object getItem(int position) { //position为实际项位置，
        if (list == null || position < 0 || position > getCount()) {
            return null;
        }

        int categroyFirstIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            AccountBookInfo category = list.get(i);
            index=i;
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            currentIndex=categoryIndex;
            if (categoryIndex < size) {//在当前分类中;
                return category.getItem(categoryIndex);
            }
            categroyFirstIndex += size;
        }
        return null;
    }

    /**
     * Offset 0 within any category marks a header, so with counts 2 and 4, positions 0 and 2 are
     * headers; no list or a negative position falls back to TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (list == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        }

        int categroyFirstIndex = 0;
        for (AccountBookInfo category : list) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            if (categoryIndex == 0) {
                return TYPE_CATEGORY_ITEM;
            }
            categroyFirstIndex += size;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_CATEGORY_ITEM:
                if (view == null) {
                    view = mInflater.inflate(R.layout.abook_history_content_tag, null);
                }

                TextView title = (TextView) view.findViewById(R.id.tv_title);
                AccountBookInfo category = (AccountBookInfo) getItem(i);
                title.setText(getDay(category.getBookDay())+DateHelp.getWeek(category.getCreateTime()));
                break;
            case TYPE_ITEM:
                final ViewHolder holder;
                if(view==null)
                {
                    view=mInflater.inflate(R.layout.abook_history_content_item,null);
                    // The delete panel is inflated separately and handed to SwipeItemLayout along
                    // with the item view; the holder's btn_del comes from this panel, not from the
                    // item layout.
                    View delView=mInflater.inflate(R.layout.slide_operation,null);
                    holder=new ViewHolder();
                    holder.iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
                    holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
                    holder. tv_percent=(TextView)view.findViewById(R.id.tv_percent);
                    holder.  tv_account=(TextView)view.findViewById(R.id.tv_account);
                    holder.  tv_remark=(TextView)view.findViewById(R.id.tv_remark);
                    holder.v_line=view.findViewById(R.id.v_line);
                    holder.v_bottomline=view.findViewById(R.id.v_bottomline);
                    holder.ll_progress=(LinearLayout)view.findViewById(R.id.ll_progress);
                    holder.btn_book=(Button)view.findViewById(R.id.btn_book);
                    holder.btn_del=(TextView)delView.findViewById(R.id.btn_del);
                     // The recycled view is the SwipeItemLayout wrapper, so the holder tag must be
                     // set on it after wrapping; tagging the inner view would leave getTag
                     // returning null on reuse.
                     view=new SwipeItemLayout(view,delView,null,null);
                    view.setTag(holder);
                }else
                {
                    holder=(ViewHolder)view.getTag();
                }

                final AccountBookInfo currentInfo=(AccountBookInfo)getItem(i);
                AccountTypeInfo typeInfo=currentInfo.getAccountTypeInfo();
                holder.iv_icon.setImageResource(typeInfo.getImageSelectId());
                holder. tv_name.setText(typeInfo.getTypeName());
                if(typeInfo.getBookType()==0)
                {
                    holder. tv_account.setText("-"+StringHelp.DoubleFormat(currentInfo.getAccount(),"0.00"));

                }else{
                    holder. tv_account.setText("+"+StringHelp.DoubleFormat(currentInfo.getAccount(),"0.00"));
                }
                // An offset equal to the size of the category's book list switches the row from
                // the inner separator to the bottom line.
                if(currentIndex==list.get(index).getBookLists().size())
                {
                    holder.v_line.setVisibility(View.GONE);
                    holder.v_bottomline.setVisibility(View.VISIBLE);
                }else{
                    holder.v_line.setVisibility(View.VISIBLE);
                    holder.v_bottomline.setVisibility(View.GONE);
                }
                if(!currentInfo.getRemake().equals(""))
                {
                    holder.tv_remark.setVisibility(View.VISIBLE);
                    holder.tv_remark.setText(currentInfo.getRemake());

                }else{
                    holder.tv_remark.setVisibility(View.GONE);
                }

                // The item layout is the same one the percentage adapter uses, so these parts are
                // hidden on every bind to keep them off recycled rows.
                holder.tv_percent.setVisibility(View.GONE);
                holder. ll_progress.setVisibility(View.GONE);
                holder.btn_book.setVisibility(View.GONE);
                // The listener is replaced on every bind so that it captures the entry now shown;
                // otherwise a recycled row would delete the entry it showed before.
                holder.btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.deleteClick(currentInfo.getBookId());
                    }
                });
                break;
            default:
                break;
        }
        return view;

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Headers are disabled; areAllItemsEnabled returns false so that the list view asks here for
     * each position.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;
    }

    /**
     * Zero-pads days below 10, so 7 gives 07日 星期 and 21 gives 21日 星期; the header then appends
     * DateHelp.getWeek of the creation time.
     */
    private String getDay(int days)
    {
        String str;
        if(days<10)
        {
            str="0"+days+"日 星期";
        }else{
            str=days+"日 星期";
        }

        return str;
    }
    public static class ViewHolder {
        ImageView iv_icon;
        TextView  tv_name;
        TextView   tv_percent;
        TextView  tv_account;
        TextView tv_remark;
        LinearLayout ll_progress;
        View v_line;
        View v_bottomline;
        Button btn_book;
        TextView btn_del=null;
    }

}
