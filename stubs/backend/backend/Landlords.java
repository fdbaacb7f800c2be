/*
 * Stand-in for the landlord's side, another program, as the tenant app reads it: its landlords,
 * rooms, notices, bills and rental listings (State, loaded from Backend.DATA). A bind code ties a
 * tenant to a room once; reading a notice or a bill marks it read, and a room's read and unread
 * counts are worked out from those marks. The images the data names are served from
 * Backend.IMAGES.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

final class Landlords {
    static final String IMAGE_URL = "http://images.example:6001/images/";
    private static final int READ = 3;

    static void register(Backend backend) {
        final State s = backend.state;
        backend.soap("BindLandLord", r -> {
            List<JSONObject> rooms = s.rows(s.rooms, "Code", r.get("code"));
            if (rooms.isEmpty()) {
                return result("NOTFOUND");
            }
            rooms.get(0).remove("Code");
            rooms.get(0).put("TenantId", r.get("tenantId"));
            return result("SUCCESS");
        });
        backend.soap("GetBindLandLord", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject room : s.rows(s.rooms, "TenantId", r.get("tenantId"))) {
                String landlordId = room.getString("LandLordId");
                JSONObject landlord = s.landlords.get(landlordId);
                JSONObject row = pick(room, "CustomerId", "LandLordId", "HouseName", "RoomName");
                putCounts(row, "Notice", s.rows(s.notices, "CustomerId", room.getString("CustomerId")));
                putCounts(row, "Bill", s.rows(s.bills, "CustomerId", room.getString("CustomerId")));
                list.put(row.put("Reward", "" + s.rows(s.rentals, "LandLordId", landlordId).size())
                        .put("LandLordConfirm", "1").put("TenantConfirm", "1")
                        .put("UnreadChat", "" + unreadChat(s, landlordId, r.get("tenantId")))
                        .put("IconUrl", image(landlord.optString("Icon"))).put("IconTime", landlord.optString("IconTime")));
            }
            return list;
        });
        backend.soap("GetNoticeListByTenantId", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject room : s.rows(s.rooms, "TenantId", r.get("tenantId"))) {
                for (JSONObject notice : s.rows(s.notices, "CustomerId", room.getString("CustomerId"))) {
                    list.put(pick(notice, "NoticeDetailId", "CustomerId", "title", "Status", "CreateTime"));
                }
            }
            return list;
        });
        backend.soap("TenantReadNoticeContent", r -> {
            JSONObject notice = s.notices.get(r.get("noticeDetailId"));
            if (notice == null) {
                return result("NOTFOUND");
            }
            notice.put("Status", READ);
            return new JSONObject().put("CONTENT", notice.getString("content"));
        });
        backend.soap("GetBillByTenantIdAndBillId", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject room : s.rows(s.rooms, "TenantId", r.get("tenantId"))) {
                for (JSONObject bill : s.rows(s.bills, "CustomerId", room.getString("CustomerId"))) {
                    list.put(pick(bill, "BillId", "CustomerId", "Rent", "Account", "RentStart", "RentEnd", "Remark",
                            "Status", "CreateTime").put("Total", total(bill)));
                }
            }
            return list;
        });
        backend.soap("TenantReadBillDetail", r -> {
            JSONObject bill = s.bills.get(r.get("billId"));
            if (bill == null) {
                return new JSONArray();
            }
            bill.put("Status", READ);
            return bill.getJSONArray("Items");
        });
        backend.soap("TenantGetRewardList", r -> {
            if (!s.landlords.containsKey(r.get("LandLordId"))) {
                return result("NOTFOUND");
            }
            JSONArray list = new JSONArray();
            for (JSONObject rental : s.rows(s.rentals, "LandLordId", r.get("LandLordId"))) {
                list.put(pick(rental, "RentId", "Title", "Range", "LocationName", "Layout1", "Layout2", "Layout3",
                        "RentMoney", "RewardMoney").put("ImgSrc", image(rental.optString("ImgSrc"))));
            }
            return result("SUCCESS").put("REWARD", list);
        });
        backend.soap("GetRewardByRentId", r -> {
            JSONObject rental = s.rentals.get(r.get("RentId"));
            if (rental == null) {
                return result("NOTFOUND");
            }
            JSONObject reward = new JSONObject(rental.toString());
            reward.remove("Images");
            reward.remove("Near");
            reward.put("ImgSrc", image(rental.optString("ImgSrc"))).put("LocationImg", image(rental.optString("LocationImg")))
                    .put("PhoneNumber", s.landlords.get(rental.getString("LandLordId")).optString("PhoneNumber"));
            JSONArray images = new JSONArray();
            JSONArray names = rental.getJSONArray("Images");
            for (int i = 0; i < names.length(); i++) {
                images.put(new JSONObject().put("Src", image(names.getString(i))));
            }
            return result("SUCCESS").put("REWARD", reward).put("IMAGE_ARRAY", images);
        });
        backend.soap("GetNearArray", r -> {
            JSONObject rental = s.rentals.get(r.get("RentId"));
            return rental == null ? new JSONObject().put("Result", "NOTFOUND")
                    : new JSONObject().put("Result", "SUCCESS").put("NearArray", rental.getJSONArray("Near"));
        });
        File[] images = Backend.IMAGES.listFiles();
        for (final File image : images == null ? new File[0] : images) {
            backend.rest("/images/" + image.getName(), r -> Files.readAllBytes(image.toPath()));
        }
    }

    private static JSONObject result(String result) throws Exception {
        return new JSONObject().put("RESULT", result);
    }

    private static JSONObject pick(JSONObject row, String... keys) throws Exception {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }

    private static String image(String name) {
        return name.isEmpty() ? "" : IMAGE_URL + name;
    }

    /**
     * Puts name + "Read" and name + "UnRead": how many of the items have been read and not.
     */
    private static void putCounts(JSONObject row, String name, List<JSONObject> items) throws Exception {
        int read = 0;
        for (JSONObject item : items) {
            read += item.getInt("Status") == READ ? 1 : 0;
        }
        row.put(name + "Read", "" + read).put(name + "UnRead", "" + (items.size() - read));
    }

    private static int unreadChat(State s, String landlordId, String tenantId) {
        int unread = 0;
        for (State.Message m : s.messages) {
            unread += !m.read && m.senderId.equals(landlordId) && m.receiverId.equals(tenantId) ? 1 : 0;
        }
        return unread;
    }

    /**
     * The rent, with the items of types 1 and 2 added and those of type 3 (deductions) taken off;
     * type 4 (other money) stays outside.
     */
    private static double total(JSONObject bill) throws Exception {
        double total = bill.getDouble("Rent");
        JSONArray items = bill.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            int type = items.getJSONObject(i).getInt("Type");
            double value = items.getJSONObject(i).getDouble("Value");
            total += type == 1 || type == 2 ? value : type == 3 ? -value : 0;
        }
        return total;
    }
}
