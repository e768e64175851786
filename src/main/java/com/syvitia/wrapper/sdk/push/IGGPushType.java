/*
 * Gives each push service constant a numeric string code, returned by toString, so FCM yields "8".
 */
package com.syvitia.wrapper.sdk.push;

/**
 * Push Type
 */
public enum IGGPushType {
    GCM("3"),
    ADM("6"),
    GETUI("7"),
    FCM("8");
    private String typeValue;

    IGGPushType(String typeValue) {
        this.typeValue = typeValue;
    }

    public String toString() {
        return typeValue;
    }

}
