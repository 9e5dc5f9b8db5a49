/*
 * Shows a non-cancelable privacy notice whose policy-title mentions become red clickable links
 * that open a policy web page. The layout is inflated in the constructor, so setOnAgreeListener
 * can wire the agree button before or after show(); onCreate then installs the view, builds the
 * linked text and makes the cancel button end the process. Agreeing writes the boolean "privacy"
 * into the "setting" preferences, the flag SplashActivity reads on launch.
 */
package com.galvano.reventure.free.mi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PrivacyDialog extends Dialog {
    /**
     * Holds the container returned by View.inflate, built in init so both onCreate and
     * setOnAgreeListener look up child views in the same tree.
     */
    View view;
    public PrivacyDialog(Context context) {
        super(context);
        init(context);
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected PrivacyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context)
    {
        ViewGroup container = new FrameLayout(context);
        // With a non-null root, View.inflate attaches the layout to that FrameLayout and returns
        // the FrameLayout itself, which onCreate later sets as content.
        view = View.inflate(context, R.layout.dialog_privacy, container);
        // Both flags are cleared so neither outside taps nor the back key close the dialog; only
        // the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.view);

        TextView text = view.findViewById(R.id.privacyText);

        String originText = "欢迎您使用《重生大冒险》游戏产品！我们非常重视保护您的个人信息和隐私。您可以通过《重生大冒险隐私政策》了解我们收集、使用、存储用户个人信息的情况，以及您所享有的相关权利。请您仔细阅读并充分理解相关内容：\n\n1.为向您提供游戏服务，我们将依据《重生大冒险隐私政策》收集、使用、存储必要的信息。\n2.基于您的明示授权，我们可能会申请开启您的设备相关权限，您有权拒绝或取消授权。\n3.我们已采取符合业界标准的安全防护措施保护您的个人信息。\n4.如您是未成年人，请您和您的监护人仔细阅读本隐私政策，并在征得您的监护人授权同意的前提下使用我们的服务或向我们提供个人信息。\n\n请您阅读完整版《重生大冒险隐私政策》了解详细信息。\n\n如您同意《重生大冒险隐私政策》，请您点击“同意”开始使用我们的产品和服务，我们将尽全力保护您的个人信息安全。";
        // Maps each link's start offset to its end offset in the full notice text.
        final Map<Integer, Integer> linkRanges = new HashMap<>();
        // Collect the absolute ranges of every policy title occurrence in the text
        for (int start = 0, end, consumedLength = 0; originText.contains("《重生大冒险隐私政策》"); ) {
            int index = originText.indexOf("《重生大冒险隐私政策》");
            start = index + consumedLength;
            end = start + "《重生大冒险隐私政策》".length();
            linkRanges.put(start, end);
            originText = originText.substring(index + "《重生大冒险隐私政策》".length());
            consumedLength += index + "《重生大冒险隐私政策》".length();
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The literal is appended again because the loop consumed originText; the collected
        // offsets refer to this complete text.
        stringBuilder.append("欢迎您使用《重生大冒险》游戏产品！我们非常重视保护您的个人信息和隐私。您可以通过《重生大冒险隐私政策》了解我们收集、使用、存储用户个人信息的情况，以及您所享有的相关权利。请您仔细阅读并充分理解相关内容：\n\n1.为向您提供游戏服务，我们将依据《重生大冒险隐私政策》收集、使用、存储必要的信息。\n2.基于您的明示授权，我们可能会申请开启您的设备相关权限，您有权拒绝或取消授权。\n3.我们已采取符合业界标准的安全防护措施保护您的个人信息。\n4.如您是未成年人，请您和您的监护人仔细阅读本隐私政策，并在征得您的监护人授权同意的前提下使用我们的服务或向我们提供个人信息。\n\n请您阅读完整版《重生大冒险隐私政策》了解详细信息。\n\n如您同意《重生大冒险隐私政策》，请您点击“同意”开始使用我们的产品和服务，我们将尽全力保护您的个人信息安全。");
        linkRanges.forEach((key, value) -> {
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Every link opens the same address through whatever app handles ACTION_VIEW.
                    Uri uri = Uri.parse("https://docs.example/privacy-policy");
                    Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drawn red without underline, overriding the default link look.
                    ds.setColor(Color.RED);
                    ds.setUnderlineText(false);
                }
            }, key, value, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        });

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(stringBuilder);

        Button cancelButton = view.findViewById(R.id.privacyCancle);
        cancelButton.setOnClickListener(view -> {
            // Dismisses the dialog, then terminates the whole process.
            cancel();
            System.exit(0);
        });
    }

    public void setOnAgreeListener(OnAgreeListener onAgreeListener)
    {
        // With a null listener the agree button is left without a click handler.
        if (onAgreeListener == null)
            return;

        Button agree = view.findViewById(R.id.privacyAgree);
        agree.setOnClickListener(view -> {
            // Closes the dialog and saves consent with apply() before notifying the listener.
            cancel();
            SharedPreferences pref = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("privacy", true);
            editor.apply();
            onAgreeListener.onAgree();
        });
    }

    public interface OnAgreeListener{
        void onAgree();
    }
}
