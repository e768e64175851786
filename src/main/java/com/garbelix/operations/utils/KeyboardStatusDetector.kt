package com.garbelix.operations.utils

import android.app.Activity
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment

/**
 * Detects the soft keyboard showing and hiding by checking, before each draw, whether the root
 * view's height matches the bottom of the window's visible frame. registerActivity or
 * registerFragment attaches it to a root view's ViewTreeObserver, setVisibilityListener supplies
 * the callback, and destory detaches it. The callback fires only when the state flips, not on
 * every frame.
 */
class KeyboardStatusDetector(): ViewTreeObserver.OnPreDrawListener {

    /**
     * Last reported state. It starts false, so a layout that is already shrunk at the first draw
     * is reported as a show.
     */
    private var keyboardVisible: Boolean = false
    private var mVisibilityListener: KeyboardVisibilityListener? = null
    private var rootView: View? = null

    companion object {
        const val TAG = "KeyboardStatusDetector"
        const val SOFT_KEY_BOARD_MIN_HEIGHT = 100
    }

    fun destory(){
        if(rootView!=null && rootView!!.viewTreeObserver!=null){
            rootView!!.viewTreeObserver.removeOnPreDrawListener(this)
        }
    }

    /**
     * Runs only after one of the register methods has set rootView and attached this listener.
     */
    override fun onPreDraw(): Boolean {
        var r =  Rect()
        rootView!!.getWindowVisibleDisplayFrame(r)
        val location = IntArray(2)
        rootView!!.getLocationOnScreen(location)
        // The frame bottom is in screen coordinates, so the root view's top is subtracted; for
        // example, a frame bottom of 1300 with the root at y 100 gives 1200.
        val visibleBottom = r.bottom - location[1]

        Log.i(TAG, "RootView Height:" + rootView!!.height)
        Log.i(TAG, "WindowVisibleDisplayFrame bottom:" + r.bottom)
        Log.i(TAG, "WindowVisibleDisplayFrame top:" + r.top)

        if (rootView!!.height != visibleBottom) {
            if(!keyboardVisible){
                keyboardVisible = true
                mVisibilityListener?.let {
                    if(it != null){
                        // The keyboard height is rootView height minus the frame bottom measured from
                        // the rootView top, e.g. 2000 - 1200 = 800.
                        it.onVisibilityChanged(true, rootView!!.height, rootView!!.height - visibleBottom)
                    }
                }
            }
        }else{
            if(keyboardVisible){
                keyboardVisible = false
                mVisibilityListener?.let {
                    if(it != null){
                        it.onVisibilityChanged(false,rootView!!.height, 0)
                    }
                }
            }
        }
        // Returning true lets the pending draw go ahead.
        return true
    }

    public fun registerActivity(activity: Activity): KeyboardStatusDetector{
        rootView = activity.window.decorView.findViewById(android.R.id.content)
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    public fun registerFragment(f: Fragment):KeyboardStatusDetector {
        // The fragment's view must already exist, so call this after onCreateView; !! throws
        // otherwise.
        rootView = f.view!!
        rootView!!.viewTreeObserver.addOnPreDrawListener(this)
        return this
    }

    public fun setVisibilityListener(listener: KeyboardVisibilityListener): KeyboardStatusDetector {
        this.mVisibilityListener = listener
        return this
    }

}
