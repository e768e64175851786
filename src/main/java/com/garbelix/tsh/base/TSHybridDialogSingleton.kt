package com.garbelix.tsh.base

/**
 * The ticket dialog that the panels switch to (turnTo "TSH" in dialog mode).
 */
object TSHybridDialogSingleton {
    /**
     * One dialog object for the process; the open dialog itself is held in TSHybridDialog's
     * companion.
     */
    private val dialog = TSHybridDialog()

    fun get(): TSHybridDialog = dialog
}
