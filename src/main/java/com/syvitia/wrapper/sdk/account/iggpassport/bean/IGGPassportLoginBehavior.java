/*
 * Two passport login behaviours, native and browser, carrying the int codes 0 and 1 that getValue
 * returns.
 */
package com.syvitia.wrapper.sdk.account.iggpassport.bean;

public enum IGGPassportLoginBehavior {

    IGGPassportLoginBehaviorNative(0),
    IGGPassportLoginBehaviorBrowser(1);

    private int value;

    private IGGPassportLoginBehavior(int iggPassportLoginBehavior) {
        this.value = iggPassportLoginBehavior;
    }

    public int getValue() {
        return value;
    }

}
