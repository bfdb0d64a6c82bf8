/*
 * Event payload describing an upload step, with optional file and upload models attached.
 */
package com.melvira.paper.event;

import com.melvira.paper.model.FileModel;
import com.melvira.paper.model.FileUploadModel;

import java.io.Serializable;

/**
 * 论文上传步骤事件
 */
public class PaperUploadStepEvent implements Serializable {
    public int step;
    public int paperCheckType;
    public FileModel fileModel;
    public FileUploadModel fileUploadModel;


    /**
     * The no-arg constructor leaves step and paperCheckType at 0 and both models null;
     * paperCheckType and fileUploadModel are set only through their public fields.
     */
    public PaperUploadStepEvent() {
    }

    public PaperUploadStepEvent(int step) {
        this.step = step;
    }

    public PaperUploadStepEvent(int step, FileModel fileModel) {
        this.step = step;
        this.fileModel = fileModel;
    }
}
