/*
 * Renders a grouped list in which each AccountBookInfo in the data list is a category contributing
 * getItemCount() flat positions. The first of these positions is a disabled header titled with
 * getCreateTime; the others are entries showing icon, name, signed amount, share of the category
 * total and a bar sized by that share. Lookups walk the categories in order, and getItem and
 * strPercent leave their results in fields that getView reads afterwards.
 */
package synorel.com.tenant.Adapter;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Tools.MathHelp;
import Tools.StringHelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IHistoryAdapterEvent;
import synorel.com.tenant.R;

import java.util.List;

/**
 * 账本里历史记录详情
 */
public class AbookHistoryAllAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<AccountBookInfo> list;
    private IHistoryAdapterEvent callback;

    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Set by getItem as a side effect: the category last examined and the offset within it.
     * getView relies on them right after its own getItem call, so any getItem call in between
     * would change the divider and percentage of the row being bound.
     */
    private int index=0;
    private int currentIndex=0;
    private double percent;
    public AbookHistoryAllAdapter(Context contxet,IHistoryAdapterEvent callback) {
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
     * Walks the categories, keeping the first flat position of each. With counts 3 and 2, position
     * 4 skips the first category (offset 4 is not below 3, so the start becomes 3) and lands on
     * offset 1 of the second, leaving index 1 and currentIndex 1.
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
     * A position is a header when its offset in some category is 0, so with counts 3 and 2,
     * positions 0 and 3 are headers. No list or a negative position gives TYPE_ITEM.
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

    /**
     * Two view types give the list view separate recycling pools, so a recycled view handed to
     * getView was built for the same type; the constants must stay 0 and 1.
     */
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
                title.setText(category.getCreateTime());
                break;
            case TYPE_ITEM:
            {
                final ViewHolder holder;
                if(view==null)
                {
                    view=mInflater.inflate(R.layout.abook_history_content_item,null);
                    holder=new ViewHolder();
                    holder.iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
                    holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
                    holder. tv_percent=(TextView)view.findViewById(R.id.tv_percent);
                    holder.  tv_account=(TextView)view.findViewById(R.id.tv_account);
                    holder.  tv_remark=(TextView)view.findViewById(R.id.tv_remark);
                    holder.v_line=view.findViewById(R.id.v_line);
                    holder.v_bottomline=view.findViewById(R.id.v_bottomline);
                    holder.ll_progress=(LinearLayout)view.findViewById(R.id.ll_progress);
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
                    holder. tv_account.setText("-"+ StringHelp.DoubleFormat(currentInfo.getAccount(),"0.00"));

                }else{
                    holder. tv_account.setText("+"+StringHelp.DoubleFormat(currentInfo.getAccount(),"0.00"));
                }
                // When the offset within the category equals the size of the category's book list,
                // the row shows the bottom line instead of the inner separator.
                if(currentIndex==list.get(index).getBookLists().size())
                {
                    holder.v_line.setVisibility(View.GONE);
                    holder.v_bottomline.setVisibility(View.VISIBLE);
                }else{
                    holder.v_line.setVisibility(View.VISIBLE);
                    holder.v_bottomline.setVisibility(View.GONE);
                }
                holder.tv_remark.setVisibility(View.GONE);
                holder.tv_percent.setVisibility(View.VISIBLE);
                holder. ll_progress.setVisibility(View.VISIBLE);
                // strPercent sets the percent field for this entry, so it must run before the
                // stored percent and the bar width below read that field.
                holder.tv_percent.setText(strPercent(currentInfo,list.get(index)));
                currentInfo.setPercent(percent);
                if(typeInfo.getBookType()==0)
                {
                    holder. ll_progress.setBackgroundResource(R.drawable.progress_expend);
                }else{
                    holder. ll_progress.setBackgroundResource(R.drawable.progress_income);
                }

                // Bar width in pixels: below 1 percent it is fixed at 3, otherwise it is percent
                // times 2.5 truncated, so 40 gives 100 and 100 gives 250; the height stays 10.
                int lenght;
                if(percent<1)
                {
                    lenght=3;
                }else{
                    lenght=(int)(percent*2.5);
                }
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(lenght,10);
                holder. ll_progress.setLayoutParams(layoutParams);
                break;
            }
            default:
                break;
        }
        return view;
    }

    /**
     * Returning false here makes the list view ask isEnabled for each position, which disables the
     * headers.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;
    }
    /**
     * Totals the amounts of every entry in the category's book list, then passes the entry's
     * amount times 100, that total and 2 to MathHelp.divide; the result is stored in percent and
     * returned with a % suffix.
     */
    private  String strPercent(AccountBookInfo entry, AccountBookInfo category)
    {
        double toatl=0;
        for (AccountBookInfo info:category.getBookLists()) {
            toatl+=info.getAccount();
        }
         percent=MathHelp.divide(entry.getAccount()*100,toatl,2);
        return percent+"%";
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
    }


}
