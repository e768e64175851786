/*
 * Lists real-name verification states reported by the server, each carrying an integer code from
 * -2 to 2.
 */
package com.syvitia.wrapper.sdk.realname.bean;

/**
 * 实名认证服务器状态
 */
public enum IGGRealNameVerificationState {

    /**
     * 实名认证信息提交中
     */
    IGGRealNameVerificationSumbitted (0 ),
    /**
     * 过审
     */
    IGGRealNameVerificationAuthorized(1),
    /**
     * 未过审
     */
    IGGRealNameVerificationDenied(2),
    /**
     * 未授权
     */
    IGGRealNameVerificationUnauthorized( -1),
    /**
     * 未知
     */
    IGGRealNameVerificationUnknow (-2);

    /**
     * Code given to each constant, e.g. 1 for IGGRealNameVerificationAuthorized.
     */
    private int value;

    private IGGRealNameVerificationState(int value) {
        this.value = value;
    }
}
