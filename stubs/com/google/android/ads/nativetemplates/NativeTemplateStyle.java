// Stand-in for Google's native ad templates (ad service): the colours, typefaces and backgrounds a
// TemplateView draws its ad with. Values never set stay null and are left alone.
package com.google.android.ads.nativetemplates;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Only typefaces, text colours and the two backgrounds can be set here; the public template style
 * also offers text sizes and text background colours.
 */
public class NativeTemplateStyle {

    private Drawable mainBackgroundColor;
    private ColorDrawable callToActionBackgroundColor;
    private Typeface callToActionTextTypeface;
    private Integer callToActionTypefaceColor;
    private Typeface primaryTextTypeface;
    private Integer primaryTextTypefaceColor;
    private Typeface secondaryTextTypeface;
    private Integer secondaryTextTypefaceColor;
    private Typeface tertiaryTextTypeface;
    private Integer tertiaryTextTypefaceColor;

    public Drawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public ColorDrawable getCallToActionBackgroundColor() {
        return callToActionBackgroundColor;
    }

    public Typeface getCallToActionTextTypeface() {
        return callToActionTextTypeface;
    }

    public Integer getCallToActionTypefaceColor() {
        return callToActionTypefaceColor;
    }

    public Typeface getPrimaryTextTypeface() {
        return primaryTextTypeface;
    }

    public Integer getPrimaryTextTypefaceColor() {
        return primaryTextTypefaceColor;
    }

    public Typeface getSecondaryTextTypeface() {
        return secondaryTextTypeface;
    }

    public Integer getSecondaryTextTypefaceColor() {
        return secondaryTextTypefaceColor;
    }

    public Typeface getTertiaryTextTypeface() {
        return tertiaryTextTypeface;
    }

    public Integer getTertiaryTextTypefaceColor() {
        return tertiaryTextTypefaceColor;
    }

    public static class Builder {

        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(Drawable background) {
            style.mainBackgroundColor = background;
            return this;
        }

        public Builder withCallToActionBackgroundColor(ColorDrawable background) {
            style.callToActionBackgroundColor = background;
            return this;
        }

        public Builder withCallToActionTextTypeface(Typeface typeface) {
            style.callToActionTextTypeface = typeface;
            return this;
        }

        public Builder withCallToActionTypefaceColor(int color) {
            style.callToActionTypefaceColor = color;
            return this;
        }

        public Builder withPrimaryTextTypeface(Typeface typeface) {
            style.primaryTextTypeface = typeface;
            return this;
        }

        public Builder withPrimaryTextTypefaceColor(int color) {
            style.primaryTextTypefaceColor = color;
            return this;
        }

        public Builder withSecondaryTextTypeface(Typeface typeface) {
            style.secondaryTextTypeface = typeface;
            return this;
        }

        public Builder withSecondaryTextTypefaceColor(int color) {
            style.secondaryTextTypefaceColor = color;
            return this;
        }

        public Builder withTertiaryTextTypeface(Typeface typeface) {
            style.tertiaryTextTypeface = typeface;
            return this;
        }

        public Builder withTertiaryTextTypefaceColor(int color) {
            style.tertiaryTextTypefaceColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
