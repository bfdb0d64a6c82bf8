/*
 * Pairs a local file with preformatted size and time strings; compareTo orders by lastModified
 * with the operands swapped, so sorting puts the newest files first.
 */
package com.melvira.paper.model;

import java.io.File;
import java.io.Serializable;

/**
 * 本机文件信息
 */
public class FileModel implements Comparable<FileModel>,Serializable {

    public File file;
    public String size;//文件大小
    public String time;//文件时间

    public FileModel(File file, String size, String time) {
        this.file = file;
        this.size = size;
        this.time = time;
    }

    @Override
    public int compareTo(FileModel o) {
        long t1 = o.file.lastModified();
        long t2 = this.file.lastModified();

        // For example, with this at 200 and o at 100, compare(100, 200) is -1, so this sorts
        // first.
        return Long.compare(t1,t2);
    }

}
