package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

/**
 * Stand-in for the relocated AWS SDK class of the same name: the recorder's settings.
 */
public class KinesisRecorderConfig {
    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
