/*
 * Shows a confirmation dialog whose layout supplies a title and OK and Cancel buttons. Taps on
 * those two buttons are passed to the listener set through setListener.
 */
package com.syvitia.wrapper.sdk.apprating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvitia.wrapper.sdk.R;

public class AppRatingConfirmationDialog extends Dialog implements View.OnClickListener {

    private TextView title;
    private Button ok;
    private Button cancel;

    /**
     * May stay null; onClick then ignores every tap, so set it before the dialog is shown.
     */
    private IGGAppRatingConfirmationListener listener;
    private String marketName;

    public interface IGGAppRatingConfirmationListener {
        void onOK();

        void onCancel();
    }

    public AppRatingConfirmationDialog(@NonNull Context context) {
        super(context);
    }

    public AppRatingConfirmationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppRatingConfirmationDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive before setListener is called are dropped, not queued.
        if (null == listener) {
            return;
        }
        int id = view.getId();
        // Both buttons share this handler, so the view id decides which listener method runs; a
        // tap on any other view calls neither.
        if (id == R.id.bt_ok) {
            listener.onOK();
        }
        if (id == R.id.bt_cancel) {
            listener.onCancel();
        }
    }

    public void setMarketName(String name) {
        marketName = name;
    }

    public void setListener(IGGAppRatingConfirmationListener listen) {
        this.listener = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields exist only after setContentView. They remain null until the dialog is
        // created, and wiring the buttons to this object here is what routes their taps to
        // onClick.
        setContentView(R.layout.apprating_confirmation_view);
        title = findViewById(R.id.tv_title);
        ok = findViewById(R.id.bt_ok);
        cancel = findViewById(R.id.bt_cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }
}
