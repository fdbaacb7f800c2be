/*
 * Stand-in for the backend's account book, kept per user: records (AccountDetail, their Id given
 * here) and custom types (AccountTemplate, their TempId chosen by the app from 18 on, as 1 to 17
 * are its own built-in types). Deleting a type deletes its records. The app spells some parameter
 * names in another case (UserID, TempID); Request reads them in any case.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountBooks {
    private static final int FIRST_CUSTOM_TYPE = 18;

    private interface Job {
        JSONObject run(State.User u) throws Exception;
    }

    static void register(Backend backend) {
        final State s = backend.state;
        backend.rest("/AccountBook/GetAccountDetail", r -> book(s, r, u -> result("SUCCESS").put("Details", new JSONArray(u.details.values()))));
        backend.rest("/AccountBook/AddAccountDetail", r -> book(s, r, u -> {
            int id = ++s.lastDetailId;
            u.details.put(id, detail(id, r));
            return result("SUCCESS").put("Id", "" + id);
        }));
        backend.rest("/AccountBook/UpdateAccountDetail", r -> book(s, r, u -> {
            int id = Integer.parseInt(r.get("Id"));
            if (!u.details.containsKey(id)) {
                return result("NOTFOUND");
            }
            u.details.put(id, detail(id, r));
            return result("SUCCESS");
        }));
        backend.rest("/AccountBook/DeleteAccountDetail", r -> book(s, r,
                u -> result(u.details.remove(Integer.parseInt(r.get("Id"))) == null ? "NOTFOUND" : "SUCCESS")));
        backend.rest("/AccountBook/GetAccountTemplate", r -> book(s, r, u -> result("SUCCESS").put("Temps", new JSONArray(u.templates.values()))));
        backend.rest("/AccountBook/AddAccountTemplate", r -> book(s, r, u -> {
            int id = Integer.parseInt(r.get("TempId"));
            if (id < FIRST_CUSTOM_TYPE || u.templates.containsKey(id)) {
                return result("EXISTS");
            }
            u.templates.put(id, new JSONObject().put("TempId", id).put("IconName", r.get("IconName"))
                    .put("TemplateName", r.get("TemplateName")).put("Type", Integer.parseInt(r.get("Type")))
                    .put("Description", r.get("Description")));
            return result("SUCCESS");
        }));
        backend.rest("/AccountBook/UpdateAccountTemplate", r -> book(s, r, u -> {
            JSONObject template = u.templates.get(Integer.parseInt(r.get("TempId")));
            if (template == null) {
                return result("NOTFOUND");
            }
            template.put("TemplateName", r.get("TemplateName"));
            return result("SUCCESS");
        }));
        backend.rest("/AccountBook/DeleteAccountTemplate", r -> book(s, r, u -> {
            final int id = Integer.parseInt(r.get("TempId"));
            if (u.templates.remove(id) == null) {
                return result("NOTFOUND");
            }
            u.details.values().removeIf(d -> d.optInt("TemplateId") == id);
            return result("SUCCESS");
        }));
    }

    private static JSONObject result(String result) throws Exception {
        return new JSONObject().put("Result", result);
    }

    /**
     * Runs job on the book of the user the request names, when there is one.
     */
    private static JSONObject book(State s, Backend.Request r, Job job) throws Exception {
        State.User u = s.user(r.get("UserId"));
        return u == null ? result("NOTFOUND") : job.run(u);
    }

    private static JSONObject detail(int id, Backend.Request r) throws Exception {
        return new JSONObject().put("Id", id).put("TemplateId", Integer.parseInt(r.get("TemplateId")))
                .put("Money", Double.parseDouble(r.get("Money"))).put("Remark", r.get("Remark"))
                .put("RecordTime", r.get("RecordTime"));
    }
}
