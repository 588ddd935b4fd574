/*
 * Loads the server URL and UID from private shared preferences once per application context and
 * keeps them in memory while the setters change them. Nothing is written back until save is
 * called. getConfig(Context) rebuilds the single static instance when it was made for a different
 * application context. The no-argument getConfig reaches the current Application through
 * ActivityThread when no instance exists yet. warn and error post toasts to the main looper.
 */
package com.lanvolia.android.smpv9.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanvolia.android.smpv9.R;

/**
 * The app's settings, the survey server URL and the interviewer's UID, kept in the shared
 * preferences "smp_config". One instance per application.
 */
public class SmpConfig {
    private static SmpConfig config;

    private final Context context;
    private String smpServer;
    private String uid;

    private SmpConfig(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("smp_config", Context.MODE_PRIVATE);
        // A missing server key falls back to the defaultUrl string resource, and a missing uid
        // falls back to the empty string.
        smpServer = prefs.getString("smpServer", context.getString(R.string.defaultUrl));
        uid = prefs.getString("uid", "");
    }

    public static synchronized SmpConfig getConfig(Context context) {
        // Every caller's context is reduced to the application context, so activity contexts all
        // map to one instance and the static field never holds an activity.
        Context app = context.getApplicationContext();
        if (config == null || config.context != app) {
            config = new SmpConfig(app);
        }
        return config;
    }

    /**
     * The instance of the running application, also when the app was restarted straight into a
     * later screen.
     */
    public static synchronized SmpConfig getConfig() {
        if (config == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                config = new SmpConfig(app);
            } catch (Exception e) {
                // Any failure of the reflective lookup or the cast surfaces as
                // IllegalStateException wrapping the cause.
                throw new IllegalStateException(e);
            }
        }
        return config;
    }

    public String getSmpServer() {
        return smpServer;
    }

    public void setSmpServer(String smpServer) {
        this.smpServer = smpServer;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void save() {
        context.getSharedPreferences("smp_config", Context.MODE_PRIVATE).edit()
                .putString("smpServer", smpServer)
                .putString("uid", uid)
                .apply();
    }

    /**
     * Shows the message as a toast; may be called from any thread.
     */
    public static void warn(final Context context, final String message) {
        // Posting to the main looper is what lets callers on worker threads show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void error(Context context, String message) {
        warn(context, message);
    }
}
