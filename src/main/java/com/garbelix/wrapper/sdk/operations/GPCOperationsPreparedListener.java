package com.garbelix.wrapper.sdk.operations;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * The game's answer to OperationsHelper.initWithConfig: the operations SDK is ready, or failed.
 */
public interface GPCOperationsPreparedListener {
    /**
     * A code of "0" in the exception means ready; any other code gives the failure.
     */
    void onPrepared(GPCWrapperException exception);
}
