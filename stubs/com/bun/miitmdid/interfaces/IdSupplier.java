// Stand-in for the MSA OAID SDK (not served): what the SDK hands to the listener.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
