/*
 * Connects the logged-in user to RongCloud. Init first asks the server for an IM token. Only when
 * that succeeds does it install the receive listener and connect with the reply's Token field.
 * Each message then received is saved to the local chat table and broadcast as a ChatMessage. A
 * token failure is only logged, and nothing connects.
 */
package SDK.RongIM;

import Common.Parameters;

import Server.RestApi.CallBack.IMTokenCallBack;
import Server.RestApi.ChatApi;

import Tools.JsonHelp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.Date;

/**
 * RongCloud instant messaging: connects the logged-in user and turns each message received into a
 * stored ChatMessage, sent on as the broadcast that Chat listens for.
 */
public class Connect {

    public static void Init(Context context) {
        // The listener lives on after Init returns, so it holds the application context rather
        // than the Context passed in.
        final Context appContext = context.getApplicationContext();
        final Model.User user = new DB.User(appContext).GetUser();
        new ChatApi().IM_Token_Get(user.user_id, user.nick_name, "Tenant", new IMTokenCallBack() {
            @Override
            public void onIMTokenSuccess(String data) {
                RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                    @Override
                    public void onReceived(Message message) {
                        Model.ChatMessage chatMessage = new Model.ChatMessage();
                        chatMessage.senderId = message.senderUserId;
                        // The receiver is the user read when Init ran; it is not read again when
                        // the message arrives.
                        chatMessage.receiverId = user.user_id;
                        chatMessage.messageType = Model.ChatMessage.FromType_Receive;
                        chatMessage.contentType = Model.ChatMessage.ContentType_Text;
                        chatMessage.sendStatus = Model.ChatMessage.SendType_Success;
                        chatMessage.sessionType = Model.ChatMessage.SessionType_TSL;
                        chatMessage.text = message.content;
                        chatMessage.createTime = new Date(message.sentTime);
                        // Saved before the broadcast, so a receiver that reloads the chat table
                        // already finds this message.
                        new DB.ChatMessage(appContext).InsertChatMessage(chatMessage);

                        Intent intent = new Intent(Parameters.Broadcast_RongIM_Chat);
                        intent.putExtra("new_message", chatMessage);
                        appContext.sendBroadcast(intent);
                    }
                });
                // The listener is set before connecting, so it is already in place once the
                // connection is up.
                RongIMClient.connect(JsonHelp.Json(data, "Token"));
            }

            @Override
            public void onIMTokenFailure(String message) {
                Log.e(Parameters.Log_Tag, "RongIM token: " + message);
            }
        });
    }
}
