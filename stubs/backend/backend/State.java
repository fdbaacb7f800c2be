/*
 * Stand-in for the app's backend: what it knows. Handlers change it under its lock; tests read it
 * (codes sent to a phone or e-mail, the users and their account books, the logs, the landlord
 * side's data, the chat messages).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class State {

    /**
     * A user signs up through RegisterPath 1 (phone), 2 (e-mail) or 3 (QQ). The password is the
     * hash the app sends, "" while none is set.
     */
    public static class User {
        public String userId;
        public String userCode;
        public String phone = "";
        public String email = "";
        public String qq = "";
        public String password = "";
        public String nickName = "";
        public String signature = "";
        public String address = "";
        public String icon = "";
        public String iconUpdateTime = "";
        public String createTime = now();
        public int status = 1;
        public int registerPath;
        public String token = "";
        public String os = "";
        public String version = "";
        /** The account book: records by Id and custom types by TempId, as GetAccount* lists them. */
        public final Map<Integer, JSONObject> details = new TreeMap<Integer, JSONObject>();
        public final Map<Integer, JSONObject> templates = new TreeMap<Integer, JSONObject>();

        String account(int path) {
            return path == 1 ? phone : path == 2 ? email : qq;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("RESULT", "SUCCESS").put("UserId", userId).put("UserCode", userCode)
                    .put("PhoneNumber", phone).put("Email", email).put("QQ", qq).put("CreateTime", createTime)
                    .put("NickName", nickName).put("Status", "" + status).put("RegisterPath", "" + registerPath)
                    .put("Signature", signature).put("Address", address).put("IconUpdateTime", iconUpdateTime)
                    .put("ICon", icon);
        }
    }

    /**
     * A chat message: from the tenant to a landlord (TSL), or from a landlord, unread until the
     * tenant reads it.
     */
    public static class Message {
        public String senderId = "";
        public String receiverId = "";
        public String contentType = "TEXT";
        public String content = "";
        public byte[] image;
        public int sessionId;
        public boolean read;
    }

    private static class Code {
        final String code;
        final long issued = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    public long codeLifetimeMillis = 10 * 60 * 1000;
    /** The newest Android version, and the oldest that may stay in use (NeedUpdate below it). */
    public String latestVersion = "1.2.1";
    public String oldestVersion = "1.2.1";
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final List<Map<String, String>> operations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** "userid yyyy-MM-dd", one per user and day. */
    public final Set<String> activeDays = Collections.synchronizedSet(new HashSet<String>());
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /**
     * The landlord side, another program: its rows by id ("LandLordId", "CustomerId",
     * "NoticeDetailId", "BillId", "RentId") with the keys the data file gives them. Binding puts
     * the tenant's user id under a room's "TenantId" and takes its "Code" away; reading a notice or
     * a bill sets its "Status" to 3.
     */
    public final Map<String, JSONObject> landlords = new LinkedHashMap<String, JSONObject>();
    public final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
    public final Map<String, JSONObject> notices = new LinkedHashMap<String, JSONObject>();
    public final Map<String, JSONObject> bills = new LinkedHashMap<String, JSONObject>();
    public final Map<String, JSONObject> rentals = new LinkedHashMap<String, JSONObject>();
    public final List<Message> messages = new ArrayList<Message>();
    /** IM tokens by user id. */
    public final Map<String, String> imTokens = new HashMap<String, String>();
    int lastDetailId;
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final SecureRandom random = new SecureRandom();

    public synchronized User user(String userId) {
        return users.get(userId);
    }

    /**
     * The user who signs in with account through path (1 phone, 2 e-mail, 3 QQ), or null.
     */
    public synchronized User find(int path, String account) {
        for (User u : users.values()) {
            if (!account.isEmpty() && account.equalsIgnoreCase(u.account(path))) {
                return u;
            }
        }
        return null;
    }

    public synchronized User add(int path, String account) {
        User u = new User();
        u.userId = "" + (1001 + users.size());
        u.userCode = "" + (100001 + users.size());
        u.registerPath = path;
        if (path == 1) {
            u.phone = account;
        } else if (path == 2) {
            u.email = account;
        } else {
            u.qq = account;
        }
        users.put(u.userId, u);
        return u;
    }

    /**
     * A new six-digit code for the phone or e-mail address, replacing any earlier one. SMS and
     * e-mail cannot be sent here, so it is printed.
     */
    public synchronized String issueCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target.toLowerCase(), new Code(code));
        System.out.println("backend: verification code " + code + " for " + target);
        return code;
    }

    /**
     * The code last issued to target and not yet used, or null.
     */
    public synchronized String code(String target) {
        Code c = codes.get(target.toLowerCase());
        return c == null ? null : c.code;
    }

    /**
     * SUCCESS, using the code up, when it is the one issued to target; TIMEOUT when that one has
     * expired; NOTFOUND otherwise.
     */
    public synchronized String useCode(String target, String code) {
        Code c = codes.get(target.toLowerCase());
        if (c == null || !c.code.equals(code)) {
            return "NOTFOUND";
        }
        codes.remove(target.toLowerCase());
        return System.currentTimeMillis() - c.issued > codeLifetimeMillis ? "TIMEOUT" : "SUCCESS";
    }

    /**
     * Replaces the landlord side's data with the data file's (Backend.DATA), a JSON object of
     * arrays: "landlords" (LandLordId, PhoneNumber, Icon, IconTime), "rooms" (CustomerId,
     * LandLordId, HouseName, RoomName, Code: the six-digit bind code), "notices" (NoticeDetailId,
     * CustomerId, title, content, Status, CreateTime), "bills" (BillId, CustomerId, Rent, Account,
     * RentStart, RentEnd, Remark, Status, CreateTime, Items of Key, Value, Type 1 to 4) and
     * "rentals" (RentId, LandLordId, the listing's fields as GetRewardByRentId gives them, Near of
     * NearType and NearValue, and ImgSrc, LocationImg and Images naming files in Backend.IMAGES,
     * as Icon does).
     */
    public synchronized void load(File file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        index(data.getJSONArray("landlords"), "LandLordId", landlords);
        index(data.getJSONArray("rooms"), "CustomerId", rooms);
        index(data.getJSONArray("notices"), "NoticeDetailId", notices);
        index(data.getJSONArray("bills"), "BillId", bills);
        index(data.getJSONArray("rentals"), "RentId", rentals);
    }

    private static void index(JSONArray rows, String id, Map<String, JSONObject> table) throws Exception {
        table.clear();
        for (int i = 0; i < rows.length(); i++) {
            table.put(rows.getJSONObject(i).getString(id), rows.getJSONObject(i));
        }
    }

    /**
     * The rows of table that hold key, with value.
     */
    public synchronized List<JSONObject> rows(Map<String, JSONObject> table, String key, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : table.values()) {
            if (row.has(key) && row.optString(key).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
