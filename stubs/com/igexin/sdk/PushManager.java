/* Stand-in written for this app, replacing Getui push's PushManager: records the app's intent service class
   and the aliases bound on this device. Registering the intent service reports this device's client id to it,
   as the push service does once registered; PushServer delivers transmissions to it. */
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    static final String CLIENT_ID = "stand-in-client";
    private static final PushManager INSTANCE = new PushManager();
    private static final Set<String> ALIASES = new HashSet<>();
    private static Class<?> intentServiceClass;
    private static GTIntentService intentService;

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context, Class<?> serviceClass) {
        GTServiceManager.context = context.getApplicationContext();
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        final Context app = context.getApplicationContext();
        GTServiceManager.context = app;
        synchronized (PushManager.class) {
            PushManager.intentServiceClass = intentServiceClass;
        }
        post(() -> service().onReceiveClientId(app, CLIENT_ID));
    }

    public boolean bindAlias(Context context, String alias) {
        if (alias == null || alias.isEmpty()) return false;
        synchronized (PushManager.class) {
            ALIASES.add(alias);
        }
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        synchronized (PushManager.class) {
            return ALIASES.remove(alias);
        }
    }

    /** Called by PushServer: delivers a transmission when the alias is bound and an intent service registered. */
    static boolean deliver(String alias, final byte[] payload) {
        synchronized (PushManager.class) {
            if (!ALIASES.contains(alias) || intentServiceClass == null || GTServiceManager.context == null) return false;
        }
        final Context app = GTServiceManager.context;
        post(() -> service().onReceiveMessageData(app, new com.igexin.sdk.message.GTTransmitMessage(payload)));
        return true;
    }

    /** The app's intent service, created once by plain reflection. */
    private static synchronized GTIntentService service() {
        if (intentService == null || intentService.getClass() != intentServiceClass) {
            try {
                intentService = (GTIntentService) intentServiceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return intentService;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
