/*
 * Server reply to an upload: fileId is sent with the later submission, and title prefills the
 * title field.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 选定文件后，上传服务器返回的信息
 */
public class FileUploadModel implements Serializable {

    public String fileIdStr;
    public String fileId;
    public String title;
    public String author;

}
