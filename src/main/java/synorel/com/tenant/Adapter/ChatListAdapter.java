/*
 * Renders chat messages in a ListView, using right-hand rows for sent messages and left-hand rows
 * for everything else. Each row shows an avatar, an optional timestamp, and either text or an
 * inline picture. The constructor rounds the other party's avatar, or a default image, and stamps
 * display times on the initial messages. addItemsBefore prepends older messages and restamps,
 * addItems appends, and deleteItems removes. Long presses on the message body, and clicks on
 * picture messages, go to the IChatAdapterEvent callback with the message id.
 */
package synorel.com.tenant.Adapter;

import Common.Tools_2;

import Model.ChatMessage;

import Tools.DateHelp;
import Tools.ImageHelp;
import Tools.StringHelp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IChatAdapterEvent;
import synorel.com.tenant.R;

import java.util.Date;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    private List<ChatMessage> list;
    private LayoutInflater mInflater;
    private Context contxet;
    private IChatAdapterEvent callback;
    private static final int ITEMCOUNT = 2;
    /**
     * Rounded avatar for received messages, prepared once in the constructor; user_icon is shown
     * as given for sent messages.
     */
    private Bitmap icon;
    public Bitmap user_icon;
    //时间判断
    private Date prov_chat_time;

    public ChatListAdapter(Context contxet, List<ChatMessage> list,
                           IChatAdapterEvent callback, Bitmap icon,Bitmap user_icon) {
        this.contxet = contxet;
        this.list = list;
        this.callback = callback;

        this.user_icon = user_icon;

        Bitmap roundIcon=null;

        // With no avatar supplied, the bundled default image is decoded instead; either bitmap
        // goes through Tools_2.ToRoundCorner with 200.
        if (icon == null) {
            roundIcon = BitmapFactory.decodeResource(contxet.getResources(),
                    R.mipmap.house_green_yellow);

            roundIcon = Tools_2.ToRoundCorner(roundIcon, 200);

            Log.d("TENANT", "default icon");
        } else {
            roundIcon = Tools_2.ToRoundCorner(icon, 200);
            Log.d("TENANT", "landlord icon");
        }

        this.icon = roundIcon;

        displayTime();

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    // 每个convert View都会调用此方法，获得当前所需要的view样式
    @Override
    public int getItemViewType(int position) {
        // Any messageType other than From_Send maps to From_Receiver, so the result is always 0 or
        // 1, which is within the range getViewTypeCount allows.
        ChatMessage chatMessage = list.get(position);
        return (chatMessage.messageType != MessageType.From_Send ? MessageType.From_Receiver
                : MessageType.From_Send);
    }

    @Override
    public int getViewTypeCount() {
        // 发送与接收两种布局
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mInflater = (LayoutInflater) contxet
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = list.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // The layout side is chosen only when inflating; reuse is sound because ListView
            // returns views of the same type that getItemViewType reported.
            if (chatMessage.messageType == MessageType.From_Send) {
                convertView = mInflater.inflate(R.layout.list_view_chat_right, null);
            } else {
                convertView = mInflater.inflate(R.layout.list_view_chat_left, null);
            }

            holder = new ViewHolder();
            holder.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            holder.tv_text = (TextView) convertView
                    .findViewById(R.id.tv_text);
            holder.iv_icon = (ImageView) convertView.findViewById(io.rong.imkit.R.id.SCE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Messages without a displayTime hide the time header.
        if (StringHelp.IsNullOrEmpty(chatMessage.displayTime)) {
            holder.tv_chat_time.setVisibility(View.GONE);
        } else {
            holder.tv_chat_time.setText(chatMessage.displayTime);
            holder.tv_chat_time.setVisibility(View.VISIBLE);
        }

        if (chatMessage.messageType == MessageType.From_Send) {
            holder.iv_icon.setImageBitmap(user_icon);
        } else {
            holder.iv_icon.setImageBitmap(icon);
        }

        // 内容类型 1、2 显示文本, 3 显示图片
        if (chatMessage.contentType == 1 || chatMessage.contentType == 2) {
            holder.tv_text.setText(chatMessage.text);
        } else if (chatMessage.contentType == 3) {
            // A picture message becomes a one-character SpannableString whose only character is
            // covered by an ImageSpan holding the decoded bitmap, so the TextView draws the image
            // instead of text.
            SpannableString picture = new SpannableString(" ");
            picture.setSpan(new ImageSpan(contxet, ImageHelp.String2Bitmap(chatMessage.picture)), 0, 1, 0);
            holder.tv_text.setText(picture);
        }

        final ViewGroup parent2 = parent;
        final int p = position;
        final int tv_text = holder.tv_text.getId();
        // The listener is rebuilt on every bind so the position and message id match the current
        // row; returning false leaves the long press unconsumed.
        holder.tv_text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // 引发长按事件
                callback.onLongClick(view, parent2, tv_text, p, chatMessage.id);

                return false;
            }
        });

        // 内容类型 3 可点击; a recycled row drops the listener of the picture it showed before.
        if (chatMessage.contentType == 3) {
            holder.tv_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 引发点击事件
                    callback.onClick(view, parent2, p, tv_text, chatMessage.id);
                }
            });
        } else {
            holder.tv_text.setOnClickListener(null);
        }

        return convertView;
    }


    /**
     * Prepends an older batch in its given order, then recomputes display times; null or empty
     * input changes nothing and triggers no refresh.
     */
    public void addItemsBefore(List<ChatMessage> list) {
        if (list != null && list.size() != 0) {

            this.list.addAll(0, list);

            displayTime();
            // 数据发送改变
            notifyDataSetChanged();
        }
    }

    private void displayTime() {
        if (list != null) {
            // Walks from the last message to the first. The first one checked while prov_chat_time
            // is null always gets a timestamp. After that, a message gets one only when
            // DateHelp.diffMinute against the last stamped time is above 5, and it then becomes
            // the new reference. Stamps already set are never cleared.
            for (int i = list.size(); i > 0; i--) {
                ChatMessage chatMessage = list.get(i - 1);
                if (prov_chat_time == null) {
                    list.get(i - 1).displayTime = DateHelp.getStringDate(chatMessage.createTime, "MM月dd日 HH:mm:ss");
                    prov_chat_time = chatMessage.createTime;
                } else {
                    //时间差
                    double dif = DateHelp.diffMinute(prov_chat_time, chatMessage.createTime);
                    if (dif > 5) {
                        list.get(i - 1).displayTime = DateHelp.getStringDate(chatMessage.createTime, "MM月dd日 HH:mm:ss");

                        prov_chat_time = chatMessage.createTime;
                    }
                }
            }
        }
    }

    /**
     * Appends without running displayTime, so the new message shows a time only if its displayTime
     * was already set.
     */
    public void addItems(ChatMessage chatMessage) {
        if (chatMessage != null) {
            // 添加新数据
            this.list.add(chatMessage);
            // 数据发送改变
            notifyDataSetChanged();
        }
    }

    /**
     * Negative positions are ignored; any other position is removed and the list is refreshed.
     */
    public void deleteItems(int position) {
        if (position >= 0) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the sessionId of the first message, or 0 when the list is null or empty; the loop
     * returns on its first pass.
     */
    public int getFristSessionId() {
        int sessionId = 0;
        if (list != null) {
            for (int firstIndex = 0; firstIndex < list.size(); firstIndex++) {
                sessionId = list.get(0).sessionId;
                return sessionId;
            }
        }

        return sessionId;
    }

    /**
     * These values are the ones getItemViewType returns, so they double as ListView view types.
     */
    public interface MessageType {
        /**
         * 消息类型
         */
        // 发送消息
        public static final int From_Send = 1;

        // 接收消息
        public static final int From_Receiver = 0;
    }

    public static class ViewHolder {
        TextView tv_text;
        TextView tv_chat_time;
        ImageView iv_icon;
    }
}
