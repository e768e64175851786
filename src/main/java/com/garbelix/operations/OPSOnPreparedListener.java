package com.garbelix.operations;

import com.garbelix.operations.migrate.error.GPCException;

/**
 * Called once OperationsSDK.initWithConfig has run the modules' asynchronous init.
 */
public interface OPSOnPreparedListener {
    /**
     * exception reports a failure of that asynchronous init.
     */
    void onPrepared(GPCException exception);
}
