package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.utils.modules.ModulesManager

/**
 * The SDK's event stream; its records wait in {cache root}/EventCollection/sdk/KinesisRecorder.
 */
class AWSSDKKinesisStream(config: AWSKinesisStreamConfig.StreamConfig) :
    AWSKinesisStream(config, ModulesManager.pathModule().cacheRootDir + "/EventCollection/sdk")
