// Stand-in for com.google.firebase.auth.FirebaseAuth (getInstance, getCurrentUser, signOut,
// signInWithCustomToken, createUserWithEmailAndPassword, signInWithEmailAndPassword,
// sendPasswordResetEmail, isSignInWithEmailLink, signInWithEmailLink), written for this project.
//
// Custom token format accepted by signInWithCustomToken (issued by the backend stand-in), either
//   "uid:<uid>"                                   (no extra claims), or
//   "<header>.<payload>.<signature>"              JWT-like; only <payload> is read: base64url (or base64) JSON
//        {"uid": "<uid>", "email": "<optional>", "claims": {<optional developer claims>}}
//   (header and signature are not checked and may be empty).
// An empty or malformed token, or one without a non-empty uid, fails the Task.
// Accounts for the email/password methods live in memory; a new account's uid is derived from the email.
// signInWithEmailLink reads the link's oobCode in the custom-token form above (the backend stand-in mails
// such links): it signs in that uid with its claims when the payload's email is the one given.
// Tasks complete synchronously; gms delivers their listeners on the main looper.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, String[]> accounts = new HashMap<>(); // email -> {uid, password}
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * This is held in memory only. The real SDK keeps the signed-in user across app restarts.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        try {
            if (token == null || token.trim().isEmpty()) throw new IllegalArgumentException("empty token");
            return signIn(userOf(token));
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The custom token format is incorrect. Please check the documentation. (" + e.getMessage() + ")"));
        }
    }

    /** The user a custom token names (format above); throws for a malformed token or one without a uid. */
    private static FirebaseUser userOf(String token) throws Exception {
        String uid;
        String email = null;
        Map<String, Object> claims = new HashMap<>();
        if (token.startsWith("uid:")) {
            uid = token.substring(4).trim();
        } else {
            String[] parts = token.split("\\.", -1);
            if (parts.length != 3) throw new IllegalArgumentException("not uid:<id> and not header.payload.signature");
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(
                    parts[1].replace('+', '-').replace('/', '_').replace("=", "")), StandardCharsets.UTF_8));
            uid = payload.optString("uid", "");
            email = payload.has("email") ? payload.getString("email") : null;
            JSONObject c = payload.optJSONObject("claims");
            if (c != null) claims.putAll(FirebaseUser.toMap(c));
        }
        if (uid.isEmpty()) throw new IllegalArgumentException("no uid");
        return new FirebaseUser(uid, email, claims);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        if (password == null || password.length() < 6) return Tasks.forException(new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]"));
        if (accounts.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        accounts.put(key, new String[]{uidFor(key), password});
        return signIn(new FirebaseUser(uidFor(key), key, new HashMap<>()));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        String[] account = accounts.get(key);
        // Failures here are plain FirebaseException. The real SDK uses subclasses such as
        // FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException, so
        // instanceof checks on those never match here.
        if (account == null) return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!account[1].equals(password)) return Tasks.forException(new FirebaseException("The password is invalid or the user does not have a password."));
        return signIn(new FirebaseUser(account[0], key, new HashMap<>()));
    }

    /**
     * No email is sent in this stub. It only checks that the account exists.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!accounts.containsKey(key)) return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        return Tasks.forResult(null);
    }

    /** True for a link whose query (or nested "link"/"deep_link_id" URL) has mode=signIn and an oobCode. */
    public boolean isSignInWithEmailLink(String link) {
        return emailLinkParams(link) != null;
    }

    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        String key = email == null ? "" : email.trim().toLowerCase();
        Uri params = emailLinkParams(link);
        if (params == null) return Tasks.forException(new FirebaseException("The action code is invalid."));
        if (key.isEmpty()) return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        FirebaseUser user;
        try {
            user = userOf(params.getQueryParameter("oobCode"));
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        if (!key.equalsIgnoreCase(String.valueOf(user.getEmail()).trim())) {
            return Tasks.forException(new FirebaseException("The email provided does not match the sign-in email address."));
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /** The link (or its nested "link"/"deep_link_id" URL) whose query has mode=signIn and an oobCode, else null. */
    private static Uri emailLinkParams(String link) {
        if (link == null || link.isEmpty()) return null;
        Uri uri = Uri.parse(link);
        if (uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode")) && uri.getQueryParameter("oobCode") != null) return uri;
        for (String nested : new String[]{"link", "deep_link_id"}) {
            String inner = uri.isHierarchical() ? uri.getQueryParameter(nested) : null;
            Uri innerParams = inner == null || inner.equals(link) ? null : emailLinkParams(inner);
            if (innerParams != null) return innerParams;
        }
        return null;
    }

    /** A stable 28-character uid derived from the (lower-case) email. */
    private static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
                    .replaceAll("[-_]", "x").substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
