package com.syvitia.wrapper.sdk.account.iggpassport.bean;

/**
 * The result of a passport login or binding, handed to IGGPassportLoginManagerRequestTokenListener.
 * No caller reads a member of it yet: the web flow hands its token back in the activity result
 * (IGGPassportLoginManager.KEY_TOKEN).
 */
public class IGGPassportTokenResult {
}
