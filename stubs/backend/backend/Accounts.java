/*
 * Stand-in for the app's backend: the account side. Users sign up and in by phone, e-mail or QQ,
 * with a password or a code; their profile, icon and push token; the version check; the operation,
 * active-user and feedback logs.
 */
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

final class Accounts {
    private static final int PHONE = 1, EMAIL = 2, QQ = 3;

    static void register(Backend backend) {
        final State s = backend.state;
        backend.soap("LoginByPhoneAndPWD", r -> passwordLogin(s.find(PHONE, r.get("phoneNumber")), r));
        backend.soap("LoginByEmailAndPWD", r -> passwordLogin(s.find(EMAIL, r.get("email")), r));
        backend.soap("LoginByQQ", r -> {
            State.User u = s.find(QQ, r.get("qq"));
            if (u == null) {
                u = s.add(QQ, r.get("qq"));
                u.nickName = r.get("nickName");
                u.signature = r.get("signature");
                u.address = r.get("address");
                setIcon(u, r.get("icon"));
            }
            return signIn(u, r).put("USERCODE", u.userCode);
        });
        backend.soap("LoginByVerifyCode", r -> issueCode(s, r.get("phoneNumber")));
        backend.soap("EmailLoginByVerifyCode", r -> issueCode(s, r.get("email")));
        backend.soap("PhoneVerification", r -> codeLogin(s, PHONE, r.get("phoneNumber"), r));
        backend.soap("EmailVerification", r -> codeLogin(s, EMAIL, r.get("email"), r));
        backend.soap("GetUserAllByUserId", r -> {
            State.User u = s.user(r.get("userId"));
            return u == null ? result("NOTFOUND") : u.toJson();
        });
        backend.soap("VerifyPWD", r -> {
            State.User u = s.user(r.get("userId"));
            return result(u != null && !u.password.isEmpty() && u.password.equalsIgnoreCase(r.get("password")) ? "SUCCESS" : "FAILURE");
        });
        backend.soap("UpdatePassword", r -> update(s, r, u -> u.password = r.get("password")));
        backend.soap("UpdateUserInfo", r -> update(s, r, u -> {
            u.nickName = r.get("nickName");
            u.signature = r.get("signature");
            u.address = r.get("address");
        }));
        backend.soap("UpdateICon", r -> {
            State.User u = s.user(r.get("userId"));
            if (u == null) {
                return result("NOTFOUND");
            }
            setIcon(u, r.get("icon"));
            return result("SUCCESS").put("IconUpdateTime", u.iconUpdateTime);
        });
        backend.soap("UpdateUserToken", r -> update(s, r, u -> u.token = r.get("token")));
        backend.soap("GetNewVersion", r -> result("SUCCESS").put("VersionCode", s.latestVersion)
                .put("NeedUpdate", compareVersions(r.get("versionCode"), s.oldestVersion) < 0 ? "1" : "0"));
        backend.soap("AddOperation", r -> {
            s.operations.add(new TreeMap<String, String>(r.params));
            return result("SUCCESS");
        });
        backend.soap("ActiviUserLog_New", r -> {
            s.activeDays.add(r.get("userid") + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return result("SUCCESS");
        });
        backend.soap("AddFeedBack", r -> {
            s.feedback.add(new TreeMap<String, String>(r.params));
            return "SUCCESS";
        });
        backend.rest("/User/PhoneRegister", r -> signUp(s, PHONE, r.get("Phone"), r));
        backend.rest("/User/EmailRegister", r -> signUp(s, EMAIL, r.get("Email"), r));
    }

    private interface Change {
        void apply(State.User u);
    }

    private static JSONObject result(String result) throws Exception {
        return new JSONObject().put("RESULT", result);
    }

    /**
     * Keeps the push token, OS and version the app sent with a sign-in.
     */
    private static JSONObject signIn(State.User u, Backend.Request r) throws Exception {
        u.token = r.get("token");
        u.os = r.get("OS");
        u.version = r.get("Version");
        return result("SUCCESS").put("USERID", u.userId);
    }

    private static JSONObject passwordLogin(State.User u, Backend.Request r) throws Exception {
        if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(r.get("password"))) {
            return result("NOT_FOUND");
        }
        return signIn(u, r).put("USERCODE", u.userCode);
    }

    private static JSONObject issueCode(State s, String target) throws Exception {
        s.issueCode(target);
        return result("SUCCESS");
    }

    /**
     * Signs in with a code, making the account when there is none; ReSetPassword says whether it
     * still lacks a password.
     */
    private static JSONObject codeLogin(State s, int path, String account, Backend.Request r) throws Exception {
        String checked = s.useCode(account, r.get("verifyCode"));
        if (!checked.equals("SUCCESS")) {
            return result(checked);
        }
        State.User u = s.find(path, account);
        if (u == null) {
            u = s.add(path, account);
        }
        return signIn(u, r).put("USERCODE", u.userCode).put("ReSetPassword", u.password.isEmpty() ? "Y" : "N");
    }

    private static JSONObject signUp(State s, int path, String account, Backend.Request r) throws Exception {
        String checked = s.useCode(account, r.get("Code"));
        if (checked.equals("SUCCESS") && s.find(path, account) != null) {
            checked = "EXISTS";
        }
        if (!checked.equals("SUCCESS")) {
            return new JSONObject().put("Result", checked);
        }
        State.User u = s.add(path, account);
        u.password = r.get("Password");
        signIn(u, r);
        return new JSONObject().put("Result", "SUCCESS").put("USERID", u.userId);
    }

    private static JSONObject update(State s, Backend.Request r, Change change) throws Exception {
        State.User u = s.user(r.get("userId"));
        if (u == null) {
            return result("NOTFOUND");
        }
        change.apply(u);
        return result("SUCCESS");
    }

    private static void setIcon(State.User u, String icon) {
        u.icon = icon.replaceAll("\\s", "");
        u.iconUpdateTime = icon.isEmpty() ? "" : State.now();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
