/*
 * Stand-in for the chat server: an IM token per user, and the messages a tenant sends to a
 * landlord (TSL: text by GET or POST, or an image uploaded as multipart), each stored with the
 * next SessionId.
 */
package backend;

import org.json.JSONObject;

import java.util.UUID;

final class Chat {

    static void register(Backend backend) {
        final State s = backend.state;
        backend.rest("/IMToken", r -> {
            if (!s.imTokens.containsKey(r.get("UserId"))) {
                s.imTokens.put(r.get("UserId"), UUID.randomUUID().toString().replace("-", ""));
            }
            return result("SUCCESS").put("Token", s.imTokens.get(r.get("UserId")));
        });
        backend.rest("/TSL", r -> {
            State.Message m = new State.Message();
            m.senderId = r.get("SenderId");
            m.receiverId = r.get("ReceiverId");
            m.contentType = r.params.containsKey("ContentType") ? r.get("ContentType") : "TEXT";
            m.content = r.get("Content");
            m.image = r.files.get("Image");
            if (m.contentType.equals("IMAGE") ? m.image == null : m.content.isEmpty()) {
                return result("FAILURE");
            }
            m.sessionId = s.messages.size() + 1;
            s.messages.add(m);
            return result("SUCCESS").put("SessionId", "" + m.sessionId);
        });
    }

    private static JSONObject result(String result) throws Exception {
        return new JSONObject().put("Result", result);
    }
}
