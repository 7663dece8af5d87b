/*
 * Builder gathers a title, a message, and up to three button texts with their listeners, and one
 * of three create methods decides which buttons appear. All three route through build, which
 * inflates dialog_custom and fills the title and message. build then has bindButton either hide a
 * button, or give it its text and a click handler that passes the dialog and the matching
 * DialogInterface.BUTTON_* constant to the listener. The dialog is returned unshown; the caller
 * shows it.
 */
package com.brivavan.serve.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivavan.serve.R;

/**
 * The app's dialog: a title, a message and one, two or three buttons, built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters return the builder so calls can be chained; anything not set stays null.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = text;
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**确认、取消两个按钮*/
        public CustomDialog create() {
            // Positive and negative only; a neutral button set on the builder is hidden.
            return build(true, false, true);
        }

        /**确认、中间、取消三个按钮*/
        public CustomDialog create3() {
            // All three buttons are shown, so all three need texts and listeners set on the
            // builder.
            return build(true, true, true);
        }

        /**只有确认按钮*/
        public CustomDialog CreateOk() {
            // Only the positive button is shown; the other two are hidden even if set.
            return build(true, false, false);
        }

        private CustomDialog build(boolean positive, boolean neutral, boolean negative) {
            CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because Android rejects a window feature request
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with a null parent, so layout parameters on the root of dialog_custom are
            // not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
            bindButton(dialog, layout.findViewById(R.id.btn_dialog_positive), positive,
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, layout.findViewById(R.id.btn_dialog_neutral), neutral,
                    neutralButtonText, neutralButtonClickListener, DialogInterface.BUTTON_NEUTRAL);
            bindButton(dialog, layout.findViewById(R.id.btn_dialog_negative), negative,
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        // 不用的按钮隐藏；按下时把对话框和按钮类型交给监听器
        private void bindButton(final CustomDialog dialog, Button button, boolean shown, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
            if (!shown) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; the listener must dismiss the dialog it
                    // receives if the click should close it. Every button a create method shows
                    // therefore needs a listener set on the builder.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
