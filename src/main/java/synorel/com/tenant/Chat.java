/*
 * Shows one conversation between the signed-in user and the landlord picked by the "CustomerId"
 * intent extra. It loads stored messages from the local database into a ChatListAdapter, then
 * appends messages as they arrive by broadcast or are sent from here. A send builds a ChatMessage
 * with sendStatus 1, inserts it locally, then calls ChatApi. The reply sets sendStatus to 2 with
 * the session id, or to -1, and updates the stored row. SendMsg and the reply handlers share the
 * sendChatMessage field, which replyFor restores per send; the receiver is registered in Init and
 * unregistered in onDestroy.
 */
package synorel.com.tenant;

import Common.Parameters;
import Common.Tools_2;

import Model.ChatMessage;
import Model.LandLord;
import Model.User;

import Server.RestApi.CallBack.TSLCallBack;
import Server.RestApi.ChatApi;

import Tools.ImageHelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ChatListAdapter;
import synorel.com.tenant.Adapter.ClickInterface.IChatAdapterEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天对话界面
 *
 */
public class Chat extends Activity implements IChatAdapterEvent, TSLCallBack {

    private ImageView iv_picture;
    private EditText et_msg;
    private LinearLayout actionbar_back;
    private TextView tv_title;
    private ListView lv_chat;
    private OnclickListenner onclickListenner;
    private ChatApi chatApi;
    private User user;
    private LandLord landLord;
    /**
     * The user's avatar is rounded once in Init and handed to the adapter for every row.
     */
    private Bitmap user_icon;
    private DB.User user_dal;
    private DB.ChatMessage chatMessage_dal;
    private DB.LandLord landLord_dal;
    private List<ChatMessage> lst;
    private ChatListAdapter madapter;
    private Tools_2 tools;
    /**
     * Landlord key taken from the intent; Init uses it to look up landLord, whose ids address
     * every stored and sent message.
     */
    private String CustomerId;

    /**
     * Message of the latest send; onTSLSuccess and onTSLFailure read and update it, and replyFor
     * resets it to the message a reply belongs to before calling them.
     */
    private ChatMessage sendChatMessage;
    private Button btn_send;
    /**
     * Holds the decoded camera file in the request-code-2 path of onActivityResult; it is recycled
     * right after scaling.
     */
    private Bitmap send_bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Init must run first because BindData reads user, landLord, chatMessage_dal and the views
        // that Init sets.
        Init();
        BindData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver call in Init, so the receiver stops holding this
        // activity once it is gone.
        unregisterReceiver(RongIMReceiver);// 注销广播
    }

    /**
     * 初始化
     */
    private void Init()
    {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        et_msg = (EditText) findViewById(R.id.et_msg);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        btn_send = (Button) findViewById(R.id.btn_send);

        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_chat = (ListView) findViewById(R.id.lv_chat);

        // The landlord row is looked up by this value and used without a null check in BindData
        // and SendMsg.
        CustomerId = getIntent().getStringExtra("CustomerId");

        chatApi = new ChatApi();
        user_dal = new DB.User(this);
        chatMessage_dal = new DB.ChatMessage(this);
        landLord_dal = new DB.LandLord(this);
        tools = new Tools_2();
        user = user_dal.GetUser();
        landLord = landLord_dal.GetLandLord(CustomerId);
        // user.icon is a string turned into a bitmap by ImageHelp before rounding.
        user_icon = Tools_2.ToRoundCorner(ImageHelp.String2Bitmap(user.icon), 200);

        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        et_msg.setOnClickListener(onclickListenner);
        btn_send.setOnClickListener(onclickListenner);
        iv_picture.setOnClickListener(onclickListenner);

        et_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trimmed text decides which button shows, so input of only spaces still shows the
                // picture button instead of send.
                IsInput(s.toString().trim());
            }
        });

        // 注册RongIM 接受消息广播
        IntentFilter filter = new IntentFilter();
        // This action must match the one used by whoever broadcasts new messages; onReceive checks
        // it again.
        filter.addAction("tenant.RongIM_Chat_Broadcast");
        registerReceiver(RongIMReceiver, filter);
    }

    /**
     * 绑定数据
     */
    private void BindData() {
        tv_title.setText(landLord.house_name + landLord.room_name + " 房东");

        // Loads the stored messages between this user and this landlord; the adapter keeps this
        // list and later additions go through addItems.
        lst = chatMessage_dal.Get(user.user_id, landLord.landlord_id);
        Log.e("TENANT","lst size:"+lst.size());
        if (lst != null) {
            // The receiver and SendMsg both append through this adapter.
            madapter = new ChatListAdapter(this, lst, this, null, user_icon);
            madapter.user_icon = user_icon;
            lv_chat.setAdapter(madapter);
        }
    }

    // 接受融云消息广播
    private BroadcastReceiver RongIMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("tenant.RongIM_Chat_Broadcast")) {
                Log.e("TENANT","step1");
                // The broadcast carries a Serializable ChatMessage under "new_message"; it is only
                // shown here, not stored by this class.
                ChatMessage chatMessage = (ChatMessage) intent.getExtras().getSerializable("new_message");

                Log.e("TENANT","new chat message:"+chatMessage.text);
                madapter.addItems(chatMessage);
            }

        }
    };

    @Override
    public void onClick(View item, View widget, int position, int which, int resid) {

    }

    @Override
    public void onLongClick(View item, View widget, int which, int position, int resid) {

    }

    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes clicks by view id for the four views wired in Init.
            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;
                case R.id.et_msg:
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                        }
                    }, 250);
                    break;
                case R.id.btn_send:
                    // SendMsg reads the text from et_msg itself, so no bitmap is passed.
                    SendMsg("TEXT", null);
                    break;
                case R.id.iv_picture:
                    // The chosen image returns through onActivityResult with request code 1.
                    ChooceImage();
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onTSLSuccess(String data) {

        // Both fields come from the JSON reply; only a Result exactly equal to "SUCCESS" counts as
        // sent.
        String Result = Tools_2.Json(data, "Result");
        String SessionId = Tools_2.Json(data, "SessionId");
        Log.e("TENANT", data );
        if (Result.equals("SUCCESS")) {
            // SessionId must parse as an int, e.g. "57" becomes 57; status 2 marks the message as
            // delivered in the stored row.
            sendChatMessage.sessionId = Integer.parseInt(SessionId);
            sendChatMessage.sendStatus = 2;

            chatMessage_dal.UpdateChatMessage(sendChatMessage);

        } else {
            Tools_2.Toast_S(this, "请求服务器失败,请检查您的网络.");
            // Status -1 marks the message as failed, and the update keeps that state in the
            // database.
            sendChatMessage.sendStatus = -1;
            chatMessage_dal.UpdateChatMessage(sendChatMessage);
        }
    }

    @Override
    public void onTSLFailure(String message) {
        // Failure to reach the server is handled like a rejected reply, but with a long toast.
        Tools_2.Toast_L(this, "请求服务器失败,请检查您的网络.");
        sendChatMessage.sendStatus = -1;
        chatMessage_dal.UpdateChatMessage(sendChatMessage);
    }

    /**
     * The reply to one send, for the message that was sent: a later send replaces
     * sendChatMessage before this reply comes.
     */
    private TSLCallBack replyFor(final ChatMessage message) {
        return new TSLCallBack() {
            @Override
            public void onTSLSuccess(String data) {
                // Restoring the field before delegating makes the shared handlers update this
                // send's message; with sends A then B pending, A's reply sets sendChatMessage back
                // to A before updating it.
                sendChatMessage = message;
                Chat.this.onTSLSuccess(data);
            }

            @Override
            public void onTSLFailure(String msg) {
                sendChatMessage = message;
                Chat.this.onTSLFailure(msg);
            }
        };
    }

    /**
     * 选择相册或相机
     */
    private void ChooceImage() {
        // The dialog's which index follows this array order.
        CharSequence[] items = {"相册", "相机"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.Anim_fade));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Item 0 opens a chooser for any openable image with request code 1, which
                    // onActivityResult handles.
                    case 0:
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);// 使用其他方式访问相册
                        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(
                                Intent.createChooser(photoPickerIntent, "选择图片"),
                                1);

                        break;
                }
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here with nothing sent.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Any exception while decoding, scaling or sending the image ends in a single toast.
        try {
            if (requestCode == 1) {

                Uri uri = data.getData();
                // Each side is cut to one sixth by integer division, e.g. 1200x900 becomes
                // 200x150; the full-size bitmap is recycled once scaled.
                Bitmap newBitmap = getBitmapFromUri(uri);
                Bitmap sendBitmap = Tools_2.zoomBitmap(newBitmap, newBitmap.getWidth() / 6, newBitmap.getHeight() / 6);
                newBitmap.recycle();
                SendMsg("IMAGE",sendBitmap);
                // Recycling after SendMsg is possible because SendMsg has already turned the
                // bitmap into bytes and Base64 text.
                sendBitmap.recycle();

            } else if (requestCode == 2) {

                // Reads the camera file icon_img.jpg from external storage, scales it by one sixth
                // per side, saves it and passes its Uri to Tools_2.StartImageAction.
                send_bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/icon_img.jpg");
                Bitmap newBitmap = Tools_2.zoomBitmap(send_bmp, send_bmp.getWidth() / 6, send_bmp.getHeight() / 6);
                send_bmp.recycle();

                Uri uri = Tools_2.SaveBitmapToSD(newBitmap);
                Tools_2.StartImageAction(uri, 180, 180, 3, true, this);

                newBitmap.recycle();
            }
        } catch (Exception e) {
            Tools_2.Toast_S(this, "选择图片发生异常,请稍后再试.");
        }
    }

    /**
     * Returns null when MediaStore can't load the Uri; the caller's getWidth call then throws and
     * its catch shows the error toast.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * 发送消息
     */
    private void SendMsg(String sendType, Bitmap bmp) {

        // Without a network nothing is stored or sent; only a toast is shown.
        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        } else {
            boolean insert_status = false;
            sendChatMessage = new ChatMessage();
            sendChatMessage.senderId = user.user_id;
            sendChatMessage.receiverId = landLord.landlord_id;
            // These type values are fixed for every send; sendStatus 1 marks the message pending
            // until a reply sets 2 or -1.
            sendChatMessage.messageType = 1;
            sendChatMessage.sendStatus = 1;
            sendChatMessage.sessionType = 1;

            if (sendType.equals("TEXT")) {
                String content = et_msg.getText().toString().trim();
                // Length comes from Tools_2.StrLength rather than String.length; empty trimmed
                // text sends nothing and leaves the input as it is.
                int content_length = Tools_2.StrLength(content);
                if (content_length > 0) {
                    sendChatMessage.text = content;

                    // Text longer than Parameters.Chat_Max_Length is stored with contentType 2 and
                    // sent by POST; shorter text uses contentType 1 and a GET.
                    if (content_length > Parameters.Chat_Max_Length) {

                        sendChatMessage.contentType = 2;
                        //插入数据库
                        if (chatMessage_dal.InsertChatMessage(sendChatMessage) > 0) {
                            insert_status = true;

                            //插入成功,调用接口
                            chatApi.Chat_TSL_Post(user.user_id, landLord.landlord_id, content, "TEXT", null, null, replyFor(sendChatMessage));
                        }
                    } else {
                        sendChatMessage.contentType = 1;

                        //插入数据库
                        if (chatMessage_dal.InsertChatMessage(sendChatMessage) > 0) {
                            insert_status = true;

                            //插入成功,调用接口
                            chatApi.Chat_TSL_Get(user.user_id, landLord.landlord_id, content, replyFor(sendChatMessage));
                        } else {
                            Tools_2.Toast_S(this, "发生异常,请重启租客利器再试.");
                        }
                    }
                }
            } else if (sendType.equals("IMAGE")) {

                // The picture is kept locally as Base64 text with contentType 3 and posted as raw
                // bytes named image.jpg.
                if(bmp != null){
                    sendChatMessage.contentType = 3;
                    byte[] picture = ImageHelp.Bitmap2Bytes(bmp);
                    sendChatMessage.picture = Base64.encodeToString(picture, Base64.DEFAULT);
                    //插入数据库
                    if (chatMessage_dal.InsertChatMessage(sendChatMessage) > 0) {
                        insert_status = true;
                        chatApi.Chat_TSL_Post(user.user_id, landLord.landlord_id, "", "IMAGE", picture, "image.jpg", replyFor(sendChatMessage));

                    }
                }
            }

            // Only a successful insert clears the input, resets the buttons and shows the new
            // message.
            if (insert_status) {
                et_msg.setText("");
                IsInput("");
                madapter.addItems(sendChatMessage);
            }
        }
    }

    /**
     * 是否存在输入框内容
     */
    private void IsInput(String value) {

        // An empty value shows the picture button in place of the send button.
        if (value.equals("")) {
            btn_send.setVisibility(View.GONE);
            iv_picture.setVisibility(View.VISIBLE);
        } else {
            iv_picture.setVisibility(View.GONE);
            btn_send.setVisibility(View.VISIBLE);
        }
    }
}
