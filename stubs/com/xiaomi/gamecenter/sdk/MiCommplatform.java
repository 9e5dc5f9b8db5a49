/*
 * Stand-in for the game-center sign-in service, with only the members SplashActivity calls. No
 * account service runs here: miLogin answers its listener once, at once, on the calling thread.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, LoginListener listener) {
        listener.onLogin(0, new MiAccountInfo());
    }

    public interface LoginListener {
        void onLogin(int code, MiAccountInfo miAccountInfo);
    }
}
