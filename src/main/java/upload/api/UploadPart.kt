package upload.api

/**
 * One file of a multipart request: the file name the part carries and the image's path.
 */
class UploadPart(val fileName: String, val path: String)
