// Stand-in for Google's native ad templates (ad service): shows a native ad's headline, body and call
// to action as three text lines built in code, drawn with the NativeTemplateStyle given. There is no
// third line of ad text, so the tertiary values of the style are not drawn.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    private final LinearLayout content;
    private final TextView headlineView;
    private final TextView bodyView;
    private final TextView callToActionView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code, unlike the real view, which inflates its layout from XML.
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        bodyView = new TextView(context);
        callToActionView = new TextView(context);
        callToActionView.setGravity(Gravity.CENTER);
        content.addView(headlineView);
        content.addView(bodyView);
        content.addView(callToActionView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            content.setBackground(styles.getMainBackgroundColor());
        }
        if (styles.getCallToActionBackgroundColor() != null) {
            callToActionView.setBackground(styles.getCallToActionBackgroundColor());
        }
        applyText(headlineView, styles.getPrimaryTextTypeface(), styles.getPrimaryTextTypefaceColor());
        applyText(bodyView, styles.getSecondaryTextTypeface(), styles.getSecondaryTextTypefaceColor());
        applyText(callToActionView, styles.getCallToActionTextTypeface(), styles.getCallToActionTypefaceColor());
    }

    private static void applyText(TextView view, Typeface typeface, Integer color) {
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        if (color != null) {
            view.setTextColor(color);
        }
    }
}
