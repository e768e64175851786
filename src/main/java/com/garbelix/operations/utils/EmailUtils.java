/*
 * Opens an email compose screen through a chooser. It first tries ACTION_SEND with an rfc822 type.
 * If starting that throws, it retries with ACTION_SENDTO and a mailto: URI. A failure of the
 * second attempt is only logged.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class EmailUtils {
  public static final String TAG = "EmailUtils";

  public static void sendEmailWithAllApps(Activity context, String subject, String target, String content) {
    try {
      Intent intent = new Intent(Intent.ACTION_SEND);
      // Empty or null subject and body are left out instead of sent as blank extras.
      if (!TextUtils.isEmpty(subject)) {
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      }
      if (!TextUtils.isEmpty(content)) {
        intent.putExtra(Intent.EXTRA_TEXT, content);
      }
      // The rfc822 MIME type narrows the chooser to apps that handle email.
      intent.setType("message/rfc822");
      // EXTRA_EMAIL expects a String array of recipients, even for a single one.
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
      context.startActivity(Intent.createChooser(intent, "Send Email"));
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
      sendEmailWithSystem(context, subject, target, content);
    }
  }

  public static void sendEmailWithSystem(Activity context, String subject, String target, String content) {
    try {
      // With SENDTO the recipient travels in the mailto: URI rather than in EXTRA_EMAIL.
      Uri uri = Uri.parse("mailto:" + target);
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      if (!TextUtils.isEmpty(subject)) {
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      }
      if (!TextUtils.isEmpty(content)) {
        intent.putExtra(Intent.EXTRA_TEXT, content);
      }
      intent.setData(uri);
      context.startActivity(Intent.createChooser(intent, "Send Email"));
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
    }
  }
}
