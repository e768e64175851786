package com.garbelix.operations.utils

interface KeyboardVisibilityListener {

    /**
     * Called when the visibility of the soft keyboard has changed.
     *
     * @param keyboardVisible true if the keyboard is visible, false otherwise.
     * @param rootViewHeight  The height of the root view.
     * @param imeHeight       The height taken by the keyboard, 0 when it is hidden.
     */
    fun onVisibilityChanged(keyboardVisible: Boolean, rootViewHeight: Int, imeHeight: Int)
}
