/*
 * Describes a file for a multipart form upload by its name, absolute path and URI.
 */
package com.garbelix.operations.service.net

interface MultipartFormDataFile {
    fun getName(): String
    fun getAbsolutePath(): String
    fun getUri(): String
}
