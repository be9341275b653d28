// Stand-in for the JPush SDK's client (no JPush SDK is served here, and its push service can't be
// reached): a registration id made once on this device, and the alias kept on the device.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    /** Nothing is logged here, so there is no debug output to switch. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (!store(context).contains("registrationId")) {
            store(context).edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** Empty until init has run, as the SDK answers before it has registered. */
    public static String getRegistrationID(Context context) {
        return store(context).getString("registrationId", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        store(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        store(context).edit().remove("alias").apply();
    }

    /** The SDK answers through its receiver; here the kept alias (null when none) is returned. */
    public static String getAlias(Context context, int sequence) {
        return store(context).getString("alias", null);
    }
}
