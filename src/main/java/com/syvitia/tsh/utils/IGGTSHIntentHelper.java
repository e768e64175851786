package com.syvitia.tsh.utils;

import android.content.Context;
import android.content.Intent;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.ui.TSHybridWebViewController;

import app.photo.bridge.TSHybridDialog;

/**
 * The intents that open one ticket: in the panel activity (the extras its parseIntent reads), or
 * through the game's activity, whose onNewIntent hands them to IGGTSHybridDialog.
 */
public class IGGTSHIntentHelper {

    public static Intent getTicketPanel(Context context, String ticketId, IGGTSHybridAppearance appearance) {
        Intent intent = new Intent(context, TSHybridWebViewController.class);
        // Key and value are the same string.
        intent.putExtra(TSHybridWebViewController.SHOW_TICKET_DETAIL_KEY, TSHybridWebViewController.SHOW_TICKET_DETAIL_KEY);
        intent.putExtra(TSHybridWebViewController.TICKET_DETAIL_ID_KEY, ticketId);
        // With no appearance, or with a null field in it, that extra is left out rather than
        // written with a default.
        if (appearance != null) {
            if (appearance.getBackBtnIcon() != null) {
                // The cast stores the extra as an int; the null check above keeps the unboxing
                // from throwing.
                intent.putExtra(TSHybridWebViewController.BACK_BTN_ICON_KEY, (int) appearance.getBackBtnIcon());
            }
            if (appearance.getExitBtnIcon() != null) {
                intent.putExtra(TSHybridWebViewController.EXIT_BTN_ICON_KEY, (int) appearance.getExitBtnIcon());
            }
            if (appearance.getHeaderBackgroundColor() != null) {
                intent.putExtra(TSHybridWebViewController.HEADER_BACKGROUND_COLOR_KEY, appearance.getHeaderBackgroundColor());
            }
        }
        return intent;
    }

    /**
     * The dialog takes its appearance from IGGTSHybridDialog, so only the ticket goes in.
     */
    public static Intent getDialogTicketPanel(Context context, String activityName, String ticketId,
                                              IGGTSHybridAppearance appearance) {
        Intent intent = new Intent();
        // The target is named by a string, so any activity of the game can receive the ticket.
        intent.setClassName(context, activityName);
        // KEY_TSH_DIALOG tells the dialog what to show; here it is the ticket detail.
        intent.putExtra(TSHybridDialog.KEY_TSH_DIALOG, TSHybridDialog.SHOW_TICKET_DETAIL);
        intent.putExtra(TSHybridDialog.TICKET_DETAIL_ID, ticketId);
        return intent;
    }
}
