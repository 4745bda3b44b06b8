package com.brinovo.smartmooc.exception;

/***
 * 下载错误类
 */
public class DownLoadError {
    /***
     * 输出文件已存在，跳过下载
     */
    public static String File_Exist_Error = "Download failed:Output file already exists. Skipping download.";

}
