package com.garbelix.operations.service.upload.bean

//待上传文件的信息
data class UploadFileInfo(var fileBean: FileBean,//上传上来的对象
                          var uri: String,//上报路径
                          var path: String,//文件路径
                          var fileId: Long,//文件id
                          var fileType: String) //文件类型
