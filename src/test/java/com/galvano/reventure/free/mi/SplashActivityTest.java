/*
 * Robolectric tests that drive SplashActivity and its PrivacyDialog through the consent flow. On a
 * first launch the dialog shows; agreeing stores a true "privacy" flag in the "setting"
 * preferences and opens MainActivity through the stub sign-in, which answers at once. Cancelling
 * exits the process with code 0 and stores nothing, and a launch with the flag already set skips
 * the dialog. The preferences file is the only state the tests share with the code under test.
 */
package com.galvano.reventure.free.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import java.security.Permission;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String TITLE = "《重生大冒险隐私政策》";

    /**
     * This is the same preferences file that SplashActivity reads and writes, so tests can seed it
     * or check it.
     */
    private SharedPreferences setting() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Checks that the splash screen hands off to MainActivity and closes itself, so that pressing
     * back cannot return to it.
     */
    private void assertMainOpened(SplashActivity splash) throws Exception {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Throws if the manifest does not register MainActivity, so an undeclared target fails the
        // test here.
        splash.getPackageManager().getActivityInfo(next.getComponent(), 0);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsNoticeWithRedLinksToPolicy() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.privacyText)).getText();
        assertTrue(text.toString().startsWith("欢迎您使用《重生大冒险》"));
        assertTrue(text.toString().endsWith("我们将尽全力保护您的个人信息安全。"));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        // getSpans does not promise any order, so the spans are sorted by their start before they
        // are walked alongside the title occurrences.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        int from = 0;
        for (ClickableSpan link : links) {
            // Each link must cover exactly the next occurrence of TITLE. For example, if that
            // occurrence starts at 40, the span must run from 40 to 40 plus TITLE.length(), and
            // the next search starts after it.
            from = text.toString().indexOf(TITLE, from);
            assertEquals(from, text.getSpanStart(link));
            assertEquals(from + TITLE.length(), text.getSpanEnd(link));
            TextPaint paint = new TextPaint();
            link.updateDrawState(paint);
            // The link text must be opaque red, with its underline removed.
            assertEquals(0xFFFF0000, paint.getColor());
            assertFalse(paint.isUnderlineText());
            // Each link must open a VIEW intent for the policy page, even when it is clicked with
            // a null view.
            link.onClick(null);
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://docs.example/privacy-policy", view.getDataString());
            from += TITLE.length();
        }
        // No fifth, unlinked occurrence of the title may follow the last link.
        assertEquals(-1, text.toString().indexOf(TITLE, from));
        // The dialog must not be dismissed by the back key or by a touch outside it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void agreeSavesConsentAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.privacyAgree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(setting().getBoolean("privacy", false));
        assertMainOpened(splash);
    }

    @Test
    public void cancelExitsWithZeroAndSavesNothing() {
        Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The starting value of -1 tells "exit was never called" apart from an exit with code 0.
        int[] status = {-1};
        // The check turns System.exit into a thrown exception, so the test JVM survives. The empty
        // checkPermission allows the manager to be replaced again later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.privacyCancle).performClick();
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed in finally, so the tests that follow can exit normally.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertFalse(dialog.isShowing());
        assertFalse(setting().contains("privacy"));
    }

    @Test
    public void laterLaunchLogsInAtOnce() throws Exception {
        // commit writes the flag synchronously, so it is already there when the activity's
        // start-up reads it.
        setting().edit().putBoolean("privacy", true).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertMainOpened(splash);
    }

    @Test
    public void backKeyIsSwallowedOtherKeysAreNot() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Returning true consumes the back key, while other keys fall through to the default
        // handling.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void nullAgreeListenerLeavesAgreeInert() {
        // A plain Activity hosts the dialog, so that the dialog is tested without SplashActivity's
        // flow.
        Activity activity = Robolectric.setupActivity(Activity.class);
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setOnAgreeListener(null);
        dialog.show();
        // performClick returns false only when no click listener is attached, so a null agree
        // listener leaves the button with no handler at all.
        assertFalse(dialog.findViewById(R.id.privacyAgree).performClick());
        assertTrue(dialog.isShowing());
        assertFalse(setting().contains("privacy"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
