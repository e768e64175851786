/*
 * Keeps one lazily created shared instance of the support panel entry point, which opens the main
 * panel or a single ticket panel as an activity. Both open methods first cancel every pending
 * upload. destroy clears the shared instance so that the next sharedInstance call builds a fresh
 * one.
 */
package com.syvitia.tsh

import android.app.Activity
import app.photo.upload.UploadManager
import com.syvitia.tsh.base.BaseTSHybrid
import com.syvitia.tsh.ui.TSHybridWebViewController
import com.syvitia.tsh.utils.IGGTSHIntentHelper

class IGGTSHybrid : BaseTSHybrid() {
  companion object {
    const val TAG = "IGGTSHybrid"
    private var instance: IGGTSHybrid? = null
    @Synchronized fun sharedInstance(): IGGTSHybrid {
      if (instance == null) {
        instance = IGGTSHybrid()
      }
      return instance ?: throw NullPointerException()
    }
  }

  override fun destroy() {
    super.destroy()
    // Clearing the reference after the base cleanup means a later sharedInstance() returns a new
    // object with no repayment or appearance set.
    instance = null
  }

  fun showPanel(activity: Activity) {
    UploadManager.getInstance().cancelAll()
    TSHybridWebViewController.start(activity, appearanceValue?.backBtnIcon,
        appearanceValue?.exitBtnIcon, appearanceValue?.headerBackgroundColor)
  }

  fun showTicketPanel(activity: Activity, ticketId: String) {
    UploadManager.getInstance().cancelAll()
    activity.startActivity(
      IGGTSHIntentHelper.getTicketPanel(activity, ticketId, appearanceValue)
    )
  }

  fun closePanel() {
    TSHybridWebViewController.clear()
  }

  override val type: String
    get() = TYPE_ACTIVITY

}
