/*
 * Lists the individual entries of one account-book category, and every row shares the single
 * AccountTypeInfo passed to the constructor. Each row shows the padded day with its weekday, then
 * the remark, or the type name when the remark is empty, then the amount signed by the type's book
 * type.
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
import android.widget.TextView;

import synorel.com.tenant.R;

import java.util.List;

/**
 * 账本明细列表Adapter
 */
public class AbookDetailAdapter extends BaseAdapter {
    private List<AccountBookInfo> lists;
    private LayoutInflater mInflater;
    private AccountTypeInfo tinfo;
    public AbookDetailAdapter(Context contxet, List<AccountBookInfo> lists,AccountTypeInfo tinfo) {
        this.tinfo=tinfo;
        this.lists = lists;
        mInflater = LayoutInflater.from(contxet);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.abook_detail_item, null);
            holder =new ViewHolder();
            holder. tv_date=(TextView) view.findViewById(R.id.tv_date);
            holder. tv_name=(TextView)view.findViewById(R.id.tv_name);
            holder. tv_account=(TextView)view.findViewById(R.id.tv_account);
            view.setTag(holder);

        } else {
            holder =(ViewHolder)view.getTag();
        }
        AccountBookInfo info=lists.get(i);
        holder. tv_date.setText(getday(info.getBookDay())+ DateHelp.getWeek(info.getCreateTime()));
        // An empty remark falls back to the shared type name. A remark longer than 8 characters is
        // cut to its first 8 plus an ellipsis, so an 11-character remark shows 8 characters
        // followed by ...
        if(info.getRemake().equals(""))
        {
            holder. tv_name.setText(tinfo.getTypeName());
        }else{
            String remark;
            if(info.getRemake().length()>8)
            {
                remark=info.getRemake().substring(0,8)+"...";
            }else{
                 remark=info.getRemake();
            }
            holder. tv_name.setText(remark);
        }
        // Book type 0 shows a minus sign and any other value a plus. The sign comes from the
        // shared type rather than from the entry, so it is the same for every row.
        if(tinfo.getBookType()==0)
        {
            holder. tv_account.setText("-"+StringHelp.DoubleFormat(info.getAccount(),"0.00"));

        }else{
            holder. tv_account.setText("+"+StringHelp.DoubleFormat(info.getAccount(),"0.00"));

        }
        return view;
    }

    /**
     * Pads single-digit days with a leading zero, so 5 gives 05日 星期 and 12 gives 12日 星期; the
     * caller appends the text from DateHelp.getWeek.
     */
    private String getday(int days)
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
        TextView tv_date;
        TextView tv_name;
        TextView tv_account;

    }
}
