/*
 * Binds a list of monthly account-book summaries to list rows, one row per entry, showing the
 * month, income, expense and surplus on alternating row backgrounds. The list arrives through
 * setAdapter after construction, and getView reuses recycled rows through a ViewHolder kept as the
 * view's tag.
 */
package synorel.com.tenant.Adapter;

import Model.AccountBookInfo;

import Tools.StringHelp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import synorel.com.tenant.R;

import java.util.List;

/**
 * 账本按月收支对比 适配器
 * */
public class AbookCompAdapter extends BaseAdapter {

    private List<AccountBookInfo> lists;
    private LayoutInflater mInflater;
    public AbookCompAdapter(Context contxet)
    {
        mInflater=LayoutInflater.from(contxet);
    }
    /**
     * Must be called before the list view asks for the count, since getCount reads the list
     * directly; the list is kept by reference, so later changes to it show up on the next redraw.
     */
    public void setAdapter(List<AccountBookInfo> lists)
    {
        this.lists=lists;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null)
        {
            view=mInflater.inflate(R.layout.abook_comp_item,null);
            holder=new ViewHolder();
            holder.rl_bg=(RelativeLayout)view.findViewById(R.id.rl_bg);
            holder.tv_year=(TextView)view.findViewById(R.id.tv_year);
            holder.tv_income=(TextView)view.findViewById(R.id.tv_income);
            holder. tv_expend=(TextView)view.findViewById(R.id.tv_expend);
            holder.tv_surplus=(TextView)view.findViewById(R.id.tv_surplus);
            view.setTag(holder);

        }else
        {
            holder=(ViewHolder)view.getTag();
        }
        AccountBookInfo info=(AccountBookInfo)getItem(i);
        // Even positions get #ffffff and odd positions #f6f5f5, so the striping follows the
        // adapter position rather than the recycled view; both branches set a colour, otherwise a
        // reused row would keep its old one.
        if(i % 2 == 0)
        {
            holder.rl_bg.setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            holder.rl_bg.setBackgroundColor(Color.parseColor("#f6f5f5"));
        }
        holder.tv_year.setText(info.getBookMonth()+"月");
        // Income, expense and surplus arrive as strings and must hold numeric text, since
        // Double.parseDouble throws NumberFormatException otherwise; each value is then formatted
        // with the pattern 0.00.
        holder.tv_income.setText("收入："+ StringHelp.DoubleFormat(Double.parseDouble(info.getIncome()),"0.00"));
        holder.tv_expend.setText("支出："+StringHelp.DoubleFormat(Double.parseDouble(info.getExpend()),"0.00"));
        holder.tv_surplus.setText("￥ "+StringHelp.DoubleFormat(Double.parseDouble(info.getSurlpus()),"0.00"));

        return view;
    }
    private class ViewHolder{
        RelativeLayout rl_bg;
        TextView tv_year;
        TextView tv_income;
        TextView tv_expend;
        TextView  tv_surplus;
    }


}
