/*
 * Stand-in for the RongCloud IM client: a text message pushed to the connected user.
 */
package io.rong.imlib.model;

public class Message {
    public final String senderUserId;
    public final String content;
    public final long sentTime;

    public Message(String senderUserId, String content, long sentTime) {
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }
}
