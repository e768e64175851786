package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.utils.modules.ModulesManager

/**
 * The game's event stream; its records wait in {cache root}/EventCollection/game/KinesisRecorder.
 */
class AWSGameKinesisStream(config: AWSKinesisStreamConfig.StreamConfig) :
    AWSKinesisStream(config, ModulesManager.pathModule().cacheRootDir + "/EventCollection/game")
