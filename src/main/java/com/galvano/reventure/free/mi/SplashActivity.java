/*
 * Launch activity that gates MiCommplatform login behind privacy consent. If "privacy" is already
 * true in "setting" it reports consent and logs in at once; otherwise it shows PrivacyDialog and
 * does the same once the user agrees. Each login callback opens MainActivity and finishes this
 * activity.
 */
package com.galvano.reventure.free.mi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class SplashActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences("setting", Context.MODE_PRIVATE);

        boolean agreePrivacy = pref.getBoolean("privacy", false);
        if (agreePrivacy)
        {
            // Consent is reported to MiCommplatform before miLogin is called.
            MiCommplatform.getInstance().onUserAgreed(this);
            // The callback reads neither the result code nor the account info, so MainActivity
            // opens whatever the outcome.
            MiCommplatform.getInstance().miLogin(this, (code, miAccountInfo) -> {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            });
        }
        else
        {
            // The dialog persists consent itself, so the next launch takes the branch above.
            PrivacyDialog privacy = new PrivacyDialog(this);
            privacy.setOnAgreeListener(() -> {
                MiCommplatform.getInstance().onUserAgreed(this);
                MiCommplatform.getInstance().miLogin(this, (code, miAccountInfo) -> {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                });
            });
            privacy.show();
        }
    }

    @Override
    public boolean onKeyDown(int key,KeyEvent event){
        // Returning true consumes the back key so it never reaches the default handling.
        if(key == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(key, event);
    }
}
