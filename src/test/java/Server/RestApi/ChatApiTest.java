/*
 * Sends three chat messages from one user to one landlord: short text through the get call, and
 * long text and an image through the post call. The backend must number their sessions 1, 2 and 3
 * in order and store each message as it was sent.
 */
package Server.RestApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Server.BackendCase;

import backend.State;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Chat messages sent to a landlord (Chat.SendMsg): short text, long text and an image.
 */
public class ChatApiTest extends BackendCase {

    @Test
    public void eachMessageSentGetsItsSessionId() throws Exception {
        ChatApi chat = new ChatApi();
        Reply reply = new Reply();
        chat.Chat_TSL_Get("1001", "L1", "你好", reply);
        assertEquals("SUCCESS", json(reply.get(), "Result"));
        // The second get returns the stored text without waiting.
        assertEquals(1, Integer.parseInt(json(reply.get(), "SessionId")));

        // Replacing the NUL characters of a new 260-char array gives 260 copies of one character,
        // a text long enough for the post call.
        String text = new String(new char[260]).replace('\0', '长');
        reply = new Reply();
        chat.Chat_TSL_Post("1001", "L1", text, "TEXT", null, null, reply);
        assertEquals(2, Integer.parseInt(json(reply.get(), "SessionId")));

        // The image is read from a file relative to the working directory; the backend must keep
        // its bytes unchanged.
        byte[] image = Files.readAllBytes(Paths.get("stubs/backend/images/rent_r1.png"));
        reply = new Reply();
        chat.Chat_TSL_Post("1001", "L1", "", "IMAGE", image, "image.jpg", reply);
        assertEquals(3, Integer.parseInt(json(reply.get(), "SessionId")));

        // The backend lists messages in send order, so index 2 is the image and index 0 the first
        // text.
        State.Message sent = backend.state.messages.get(2);
        assertEquals("IMAGE", sent.contentType);
        assertArrayEquals(image, sent.image);
        assertEquals(text, backend.state.messages.get(1).content);
        assertEquals("L1", backend.state.messages.get(0).receiverId);
    }
}
