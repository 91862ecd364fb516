// Stand-in for the Firebase Instance ID SDK: the push token source. It makes one random token
// on first request and keeps it for the life of the process.
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never returns null here, unlike the SDK, which can return null before its background fetch
     * ends.
     */
    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[96];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return token;
    }
}
