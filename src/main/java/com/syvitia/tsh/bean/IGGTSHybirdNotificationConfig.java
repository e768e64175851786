package com.syvitia.tsh.bean;

import com.garbelix.operations.OperationsSDKNotificationConfig;

/**
 * How a ticket push is shown (icons, the activity it opens): the operations SDK's notification
 * config under the name the ticket panel uses.
 */
public class IGGTSHybirdNotificationConfig extends OperationsSDKNotificationConfig {
}
