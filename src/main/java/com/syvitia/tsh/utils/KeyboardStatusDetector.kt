/*
 * Watches a root view before each draw and reports soft keyboard show and hide transitions to a
 * KeyboardVisibilityListener. The caller sets the listener, then calls registerActivity or
 * registerFragment, which store the root view and attach this object as a pre-draw listener;
 * destory detaches it. keyboardVisible keeps the last reported state, so the listener hears only
 * changes, not every frame.
 */
package com.syvitia.tsh.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.garbelix.operations.utils.KeyboardVisibilityListener

class KeyboardStatusDetector : ViewTreeObserver.OnPreDrawListener {
    companion object {
        const val TAG = "KeyboardStatusDetector"
        /**
         * This threshold is in raw pixels, not dp, and is compared with the gap between the root
         * view's screen bottom and the visible frame's bottom.
         */
        const val SOFT_KEY_BOARD_MIN_HEIGHT = 100
    }

    private var keyboardVisible = false

    var rootView: View? = null
    var mVisibilityListener: KeyboardVisibilityListener? = null

    fun destory() {
        rootView?.viewTreeObserver?.let { it.removeOnPreDrawListener(this) }
    }

    override fun onPreDraw(): Boolean {
        val r = Rect()
        // rootView must already be set by a register call, or this throws.
        rootView!!.getWindowVisibleDisplayFrame(r)

        Log.i(TAG, "RootView Height:" + rootView!!.height)
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:" + r.bottom)
        Log.i(TAG, "WindowVisibleDisplayFrame top:" + r.top)
        val location = IntArray(2)
        rootView!!.getLocationOnScreen(location)
        // A root at screen y 0 that is 2000 px tall, with the visible frame ending at 1200, gives
        // 800; that counts as shown, and the listener gets (true, 2000, 800).
        val heightDiff = location[1] + rootView!!.height - r.bottom
        // 根视图屏幕底部比可见区域底部高出阈值以上时视为键盘弹出
        if (heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT) {
            if (!keyboardVisible) {
                keyboardVisible = true
                if (mVisibilityListener != null) {
                    if (mVisibilityListener != null) mVisibilityListener!!.onVisibilityChanged(
                            true,
                            rootView!!.height,
                            heightDiff
                    )
                }
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false
                if (mVisibilityListener != null) {
                    if (mVisibilityListener != null) {
                        mVisibilityListener!!.onVisibilityChanged(
                                false,
                                rootView!!.height,
                                0
                        )
                    }
                }
            }
        }
        // Returning true lets the pending draw go ahead.
        return true
    }

    fun setVisibilityListener(listener: KeyboardVisibilityListener): KeyboardStatusDetector {
        mVisibilityListener = listener
        return this
    }

    fun registerActivity(activity: Activity): KeyboardStatusDetector {
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    fun registerFragment(f: Fragment): KeyboardStatusDetector {
        // f.view is non-null only once the fragment's view has been created, so call this after
        // onCreateView.
        rootView = f.view!!
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }
}
