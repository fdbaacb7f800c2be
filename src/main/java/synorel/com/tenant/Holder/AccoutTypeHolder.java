package synorel.com.tenant.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.MyItemClickListener;
import synorel.com.tenant.Adapter.ClickInterface.MyItemLongClickListener;

/**
 * Cell of the account-type grid: the icon and the name, the first and second views of the cell.
 * A tap and a long press on the cell go to the listeners with the cell's adapter position.
 */
public class AccoutTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView iv;
    public TextView tv;
    private MyItemClickListener mListener;
    private MyItemLongClickListener mLongClickListener;

    public AccoutTypeHolder(View itemView, MyItemClickListener listener, MyItemLongClickListener longClickListener) {
        super(itemView);
        // This depends on the cell layout: child 0 must be an ImageView and child 1 a TextView, or
        // the cast throws ClassCastException.
        iv = (ImageView) ((ViewGroup) itemView).getChildAt(0);
        tv = (TextView) ((ViewGroup) itemView).getChildAt(1);
        mListener = listener;
        mLongClickListener = longClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // getAdapterPosition can be NO_POSITION (-1) while the item is being removed or the
            // adapter is updating.
            mListener.onItemClick(v, getAdapterPosition(), this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mLongClickListener != null) {
            mLongClickListener.onItemLongClick(v, getAdapterPosition(), this);
        }
        // Always consumes the long press, even with no listener, so no plain click follows it.
        return true;
    }
}
