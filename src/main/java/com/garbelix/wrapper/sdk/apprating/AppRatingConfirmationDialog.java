/*
 * Shows a custom confirmation dialog inflated from apprating_confirmation_view and turns taps on
 * its OK and cancel buttons into onOK and onCancel calls on a listener the caller supplies. The
 * views are looked up in onCreate, which runs when the dialog is first shown, and the dialog
 * registers itself as the click handler of both buttons.
 */
package com.garbelix.wrapper.sdk.apprating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garbelix.wrapper.sdk.R;

public class AppRatingConfirmationDialog extends Dialog implements View.OnClickListener {

    public interface GPCAppRatingConfirmationListener {
        void onOK();
        void onCancel();
    }

    private TextView title;
    private Button ok;
    private Button cancel;
    private String marketName;
    private GPCAppRatingConfirmationListener listener;

    public AppRatingConfirmationDialog(@NonNull Context context) {
        super(context);
    }

    public AppRatingConfirmationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppRatingConfirmationDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The listener is read at click time, so it may be set before or after show. With no listener
     * a tap does nothing, and neither button dismisses the dialog here, so the callbacks must do
     * that if needed.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            int id = v.getId();
            if (id == R.id.bt_ok) {
                listener.onOK();
            }
            if (id == R.id.bt_cancel) {
                listener.onCancel();
            }
        }
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public void setListener(GPCAppRatingConfirmationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apprating_confirmation_view);
        title = findViewById(R.id.tv_title);
        ok = findViewById(R.id.bt_ok);
        cancel = findViewById(R.id.bt_cancel);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }
}
