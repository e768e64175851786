// Stand-in for TrivialDrive's IabBroadcastReceiver (Google Play in-app billing v3 helper): the SDK names it only as a field type; the stand-in store sends no purchase-update broadcast.
package com.android.trivialdrives.util;

public class IabBroadcastReceiver {
}
