package com.garbelix.operations.service.upload.bean

import com.garbelix.operations.utils.getFileNameFromPath

data class FileBean(
    var moduleName: String,                  // 模块名称
    var itemId: String,                      // 业务id
    var uri: String,                         // 返回上报uri
    var fileId: Long,                        // 文件id
    var path: String,                        // 要上传的文件path
    var inSampleSize: Int,                   // 图片压缩缩放比例
    var quality: Int,                        // 图片压缩质量
    var maxSize: Int,                        // 压缩的最大值
    var channelIdentify: String? = "",       // 通道标识
    var type: String                         // 文件类型
) {

    /**
     * Where a resource upload goes; null means the game-storage server's upload address.
     */
    var url: String? = null

    /**
     * Empty means not yet generated.
     */
    var fileUploadId: String = ""
        get() {
            if (field.isEmpty())
                // Built lazily on first read and then kept, so later changes to path or other
                // fields don't change it. Commas are stripped from the file name; hashCode is
                // masked non-negative.
                field = ("${this.hashCode() and Int.MAX_VALUE}${getFileNameFromPath(path).replace(",", "")}")
            return field
        }
}
