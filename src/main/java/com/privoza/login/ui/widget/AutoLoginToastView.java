/*
 * Builds a tip view in two steps. The Builder collects the layout, gravity, text size, text and an
 * optional background colour. build() then hands the Builder to the private constructor, which
 * inflates the layout once, places it inside this FrameLayout at wrap-content size and applies the
 * settings. After that, only the text and the login flag can change, through setContent and
 * setHasLogin.
 */
package com.privoza.login.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privoza.login.R;

/**
 * A login tip laid over the game: one of the tip layouts, its text at the builder's size and
 * gravity, on the builder's background.
 */
public class AutoLoginToastView extends FrameLayout {

    private final TextView mContent;
    private final View mLoginFlag;

    private AutoLoginToastView(Context context, Builder builder) {
        super(context);
        // The layout is inflated with this as parent but not attached, so addView below places it
        // with its own wrap-content params and the builder's gravity. A gravity of 0, the default,
        // puts it in the top-left corner.
        View content = LayoutInflater.from(context).inflate(builder.layout, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, builder.gravity);
        addView(content, params);
        // Without a setBackgroundColor call, or after removeBackgroundColor, the layout keeps the
        // background it defines itself.
        if (builder.hasBackground) {
            content.setBackgroundColor(builder.backgroundColor);
        }
        // Any layout passed to setLayout needs a TextView with the id sy37_tv_content; the login
        // flag view is optional.
        mContent = content.findViewById(R.id.sy37_tv_content);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.verb);
        mContent.setText(builder.text);
        mLoginFlag = content.findViewById(R.id.sy37_tv_login_flag);
    }

    public void setHasLogin(boolean hasLogin) {
        // Does nothing when the layout has no login flag view.
        if (mLoginFlag != null) {
            mLoginFlag.setVisibility(hasLogin ? VISIBLE : GONE);
        }
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public static class Builder {
        private final Context context;
        private int layout = R.layout.sy37_s_toast_center_layout;
        private int gravity;
        private int verb = 14;
        private int backgroundColor;
        private boolean hasBackground;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            hasBackground = true;
            return this;
        }

        public Builder removeBackgroundColor() {
            hasBackground = false;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The text size, in sp.
         */
        public Builder setVerb(int verb) {
            this.verb = verb;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder addText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Each call builds a new view from the Builder's current settings.
         */
        public AutoLoginToastView build() {
            return new AutoLoginToastView(context, this);
        }
    }
}
