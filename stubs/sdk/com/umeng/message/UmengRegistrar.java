// Stand-in for Umeng push's UmengRegistrar: a random registration id made once per install and kept in prefs.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class UmengRegistrar {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private UmengRegistrar() {
    }

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        // Made locally, whereas Umeng returns the token its servers issued, which is empty until
        // registration succeeds.
        if (id == null) {
            SecureRandom r = new SecureRandom();
            StringBuilder sb = new StringBuilder(44);
            for (int i = 0; i < 44; i++) sb.append(CHARS.charAt(r.nextInt(CHARS.length())));
            id = sb.toString();
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
