package com.garbelix.operations.service.upload

/**
 * One file upload that UploadFileManager runs and the page follows by id().
 */
interface UploadTask {
    fun path(): String
    /**
     * The key the page uses to follow this upload.
     */
    fun id(): String
    fun itemId(): String
    fun fileId(): Long
    fun result(): String
    fun isComplete(): Boolean
    fun progress(): Float
    fun cancel()
    fun excute()
}
