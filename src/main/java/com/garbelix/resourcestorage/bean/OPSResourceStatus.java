package com.garbelix.resourcestorage.bean;

/*
 * 资源安全校验状态
 */
public enum OPSResourceStatus {
    /*
     * 资源安全合规
     */
    Pass,
    /*
     * 资源审核中
     */
    Review,
    /*
     * 资源不安全拒绝
     */
    Block
}
