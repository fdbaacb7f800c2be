/*
 * Registers accounts through LoginApi with codes read from the backend. It checks that a code
 * works only for the phone it was sent to and that the stored password is the hash sent. It also
 * checks that a second account for the same phone or e-mail address is refused.
 */
package Server.RestApi;

import static org.junit.Assert.assertEquals;

import Common.Tools_2;
import Server.BackendCase;

import org.junit.Test;

/**
 * Signing up with a code sent to the phone or e-mail address (UserRegister).
 */
public class LoginApiTest extends BackendCase {

    @Test
    public void phoneRegisterNeedsTheCodeSentToThatPhoneAndANewNumber() {
        String code = sendCode("13800138000");
        String other = sendCode("13900139000");
        // Resends until the two codes differ, so using the other phone's code is a true mismatch.
        while (other.equals(code)) {
            other = sendCode("13900139000");
        }
        String password = Tools_2.MD5("secret1");
        // Appending a digit makes a code that was never issued.
        assertEquals("failure:NOTFOUND", register("13800138000", password, code + "0"));
        assertEquals("failure:NOTFOUND", register("13800138000", password, other));

        String reply = register("13800138000", password, code);
        assertEquals("SUCCESS", json(reply, "Result"));
        assertEquals(password, backend.state.user(json(reply, "USERID")).password);
        // Even a freshly issued, valid code cannot make a second account on the same number.
        assertEquals("failure:EXISTS", register("13800138000", password, sendCode("13800138000")));
    }

    @Test
    public void emailRegisterMakesAnEmailAccountOnce() {
        String userId = signUp("wang@mail.example", "secret1");
        // An account made through the e-mail path is stored with registerPath 2.
        assertEquals(2, backend.state.user(userId).registerPath);
        assertEquals("failure:EXISTS", register("wang@mail.example", Tools_2.MD5("x"), sendCode("wang@mail.example")));
    }
}
