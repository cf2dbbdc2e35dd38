// Stand-in for com.google.firebase.auth.FirebaseUser (getUid, getEmail, getIdToken), written for this project.
// ID token format: "<base64url {"alg":"none","typ":"JWT"}>.<base64url payload>." (unsigned), payload
// {"iss":"firebase-auth-standin","sub":uid,"uid":uid,"user_id":uid,"email"?,"iat","exp", ...custom claims}.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final Map<String, Object> claims;

    FirebaseUser(String uid, String email, Map<String, Object> claims) {
        this.uid = uid;
        this.email = email;
        this.claims = Collections.unmodifiableMap(new HashMap<>(claims));
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * forceRefresh is ignored and the Task is already complete on return; the library can fetch a
     * new token from the server and complete the Task later.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> payload = new HashMap<>(claims);
            payload.put("iss", "firebase-auth-standin");
            payload.put("sub", uid);
            payload.put("uid", uid);
            payload.put("user_id", uid);
            if (email != null) payload.put("email", email);
            payload.put("iat", now);
            payload.put("exp", now + 3600);
            String token = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(new JSONObject(payload).toString()) + ".";
            return Tasks.forResult(new GetTokenResult(token, toMap(new JSONObject(payload))));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** JSON object -> Map with Lists, Maps, Strings, Longs, Doubles, Booleans. */
    static Map<String, Object> toMap(JSONObject o) throws JSONException {
        Map<String, Object> out = new HashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            out.put(k, plain(o.get(k)));
        }
        return out;
    }

    private static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(plain(((JSONArray) v).get(i)));
            return list;
        }
        if (v == JSONObject.NULL) return null;
        if (v instanceof Integer) return ((Integer) v).longValue();
        return v;
    }
}
