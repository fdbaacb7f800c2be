/*
 * Stand-in for the RongCloud IM client (the IM service can't be had here): connect takes any
 * token, and once connected the receive listener gets just the messages a caller (a test) hands
 * to receive, on the caller's thread. Nothing arrives before connect.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public interface OnReceiveMessageListener {
        void onReceived(Message message);
    }

    private static String token;
    private static OnReceiveMessageListener listener;

    /**
     * Accepts any token, while RongCloud verifies it with its server.
     */
    public static void connect(String imToken) {
        token = imToken;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener receiveListener) {
        listener = receiveListener;
    }

    /**
     * Hands a message to the client as if the IM service had pushed it; false when not connected
     * or nobody listens.
     */
    public static boolean receive(Message message) {
        if (token == null || listener == null) {
            return false;
        }
        listener.onReceived(message);
        return true;
    }
}
