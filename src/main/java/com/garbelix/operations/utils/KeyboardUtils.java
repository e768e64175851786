/*
 * Helpers for the soft keyboard. Static methods show, hide or check the input method. An instance
 * watches its activity's decor view layout and treats the keyboard as visible when the visible
 * frame is under 80% of the decor height. It derives the keyboard height and reports to a listener
 * on each layout pass. The instance holds the activity until removeOnSoftKeyBoardVisibleListener
 * clears it, so that call must come last.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
  public static final String TAG = "KeyboardUtils";
  /**
   * Set to null by removeOnSoftKeyBoardVisibleListener, after which this instance cannot register
   * again.
   */
  public Activity activity;
  /**
   * The height from the last hidden-to-visible change, or 0 while the keyboard is hidden.
   */
  public int keyboardHeight = 0;
  public boolean isVisiableForLast = false;
  public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;

  public KeyboardUtils(Activity activity) {
    this.activity = activity;
  }

  /**
   * 监听键盘显示变化的listener
   */
  public interface KeyboardListener {
    /**
     * 键盘显示变化
     *
     * @param visiable        键盘是否可见
     * @param keyboardHeight  键盘高度
     */
    void onKeyboardVisible(boolean visiable, int keyboardHeight);
  }

  /**
   * 关闭软键盘
   */
  public static void closeKeybord(EditText editText, Context context) {
    InputMethodManager imm = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  /**
   * 隐藏键盘
   */
  public static void hideInput(Activity context) {
    // With no focused view there is no window token to hide from, so nothing happens.
    View localView = context.getCurrentFocus();
    if (localView != null) {
      ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(
          localView.getWindowToken(), 0);
    }
  }

  /**
   * 判断键盘是否弹出
   */
  public static boolean isSoftInputShow(Activity mActivity) {
    // The decor view is null before the window is set up, and the method then reports false.
    // Otherwise it needs both an active input method and a focused view.
    if (mActivity.getWindow().peekDecorView() != null) {
      return ((InputMethodManager) mActivity.getSystemService("input_method")).isActive()
          && mActivity.getWindow().getCurrentFocus() != null;
    }
    return false;
  }

  /**
   * 打开软键盘
   */
  public static void openKeybord(EditText editText, Context context) {
    // The view must hold focus before showSoftInput, or the request is ignored.
    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();
    InputMethodManager imm = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.HIDE_NOT_ALWAYS);
    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
        InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * 添加监听键盘显示的监听
   */
  public void addOnSoftKeyBoardVisibleListener(final KeyboardListener listener) {
    // Skips registration while a keyboard height is recorded. Otherwise each call registers a new
    // listener, the field keeps only the latest one, and remove takes off only that latest one.
    if (keyboardHeight > 0) {
      return;
    }
    final View decorView = activity.getWindow().getDecorView();
    onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect rect = new Rect();
        //获取视图的最外层容器,其实是一个FrameLayout,里面包括应用的状态栏和内容和navigationbar
        decorView.getWindowVisibleDisplayFrame(rect);
        //当前界面可见区域的高度 为视图最外层容器的高减去上边距状态栏的高度StatusBarHeight
        int visibileHeightWithoutStatusbar = rect.bottom - rect.top;
        int visiableHeightIncludeStatusBarHeight = decorView.getHeight();
        // Example: decor height 2000 and visible frame 1100 give a rate of 0.55, which is below
        // 0.8, so the keyboard counts as visible.
        double visibleRate = (double) visibileHeightWithoutStatusbar / visiableHeightIncludeStatusBarHeight;
        boolean visiable = visibleRate < 0.8 ? true : false;
        int statusBarHeight = 0;
        try {
          // Reads the framework's status bar height by reflection. Any failure leaves it at 0
          // without logging.
          Class<?> dimenClazz = Class.forName("com.android.internal.R$dimen");
          Object obj = dimenClazz.newInstance();
          int statusBarHeightResId = Integer.parseInt(dimenClazz.getField("status_bar_height").get(obj).toString());
          statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(statusBarHeightResId);
        } catch (Exception e) {

        }
        // Height is computed only on a hidden-to-visible change. Example: 2000 - 1100 - 80 status
        // bar = 820.
        if (visiable && visiable != isVisiableForLast) {
          keyboardHeight = visiableHeightIncludeStatusBarHeight - visibileHeightWithoutStatusbar - statusBarHeight;
        }
        isVisiableForLast = visiable;
        if (visiable == false) {
          keyboardHeight = 0;
        }
        Log.i(TAG, "isVisiableForLast:" + isVisiableForLast);
        Log.i(TAG, "keyboardHeight:" + keyboardHeight);
        if (listener != null) {
          // Called on every layout pass, not only when visibility changes.
          listener.onKeyboardVisible(isVisiableForLast, keyboardHeight);
        }
      }
    };
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
  }

  public void removeOnSoftKeyBoardVisibleListener() {
    // removeOnGlobalLayoutListener exists from API 16. Below that, the listener stays registered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }
    activity = null;
  }
}
