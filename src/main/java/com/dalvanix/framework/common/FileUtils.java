package com.dalvanix.framework.common;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 在目录下创建文件，目录不存在时一并创建；文件已存在时直接返回
     */
    public static File createFile(String dir, String fileName) throws IOException {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
