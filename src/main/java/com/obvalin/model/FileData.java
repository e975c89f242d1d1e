package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * Text to be appended by FileWriterTask to the file name + type.extension in type.directory.
 */
public class FileData {

    public String content;
    public String name;
    public Constants.FileType type;
}
