/*
 * Binds AccountTypeInfo entries to RecyclerView cells that each show an icon and a type name. Each
 * cell uses the selected or unselected icon according to the entry's isChoose flag. Click and
 * long-click listeners are stored on the adapter and handed to each AccoutTypeHolder when it is
 * created.
 */
package synorel.com.tenant.Adapter;

import Model.AccountTypeInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import synorel.com.tenant.Adapter.ClickInterface.MyItemClickListener;
import synorel.com.tenant.Adapter.ClickInterface.MyItemLongClickListener;
import synorel.com.tenant.Holder.AccoutTypeHolder;
import synorel.com.tenant.R;

import java.util.List;

public class AccoutTypeAdapter extends RecyclerView.Adapter<AccoutTypeHolder> {

    private Context context;
    private List<AccountTypeInfo> lists;

    private MyItemClickListener mItemClickListener;
    private MyItemLongClickListener mItemLongClickListener;

    public AccoutTypeAdapter(Context context){
        this.context = context;
    }

    /**
     * Stores the list without notifying the RecyclerView; getItemCount reads it directly, so it
     * has to be set before the RecyclerView first asks for a count.
     */
    public void setAdapter(List<AccountTypeInfo> lists){
        this.lists = lists;
    }

    @Override
    public AccoutTypeHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.abook_single_item,parent,false);
        // The listener references current at creation time are passed into the holder, so
        // listeners set after a holder exists do not reach that holder.
        AccoutTypeHolder vh = new AccoutTypeHolder(itemView,mItemClickListener,mItemLongClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(AccoutTypeHolder holder, int position){

        AccountTypeInfo info = lists.get(position);
        // The icon is chosen on every bind, so changing isChoose and rebinding the row switches
        // the image.
        if(info.isChoose())
        {
            holder.iv.setImageResource(info.getImageSelectId());
        }else
        {
            holder.iv.setImageResource(info.getImageUnSelectId());
        }


        holder.tv.setText(info.getTypeName());
    }

    @Override
    public int getItemCount(){
        return lists.size();
    }

    // 辅助方法，用于返回数据项

    public Object getItem(int pos){
        return lists.get(pos);
    }

    public void setOnItemClickListener(MyItemClickListener listener){
        this.mItemClickListener=listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener){
        this.mItemLongClickListener=listener;
    }


}
