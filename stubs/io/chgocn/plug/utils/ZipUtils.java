package io.chgocn.plug.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's base library (io.chgocn.plug): zips files into a stream.
 */
public class ZipUtils {

    public static List<File> pathToFile(String[] paths) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(path));
        }
        return files;
    }

    /**
     * Writes each file as an entry named by its path under rootPath, then closes the stream.
     */
    public static void zipFile(Collection<File> files, ZipOutputStream out, String rootPath) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                String name = file.getPath().startsWith(rootPath)
                        ? file.getPath().substring(rootPath.length()).replaceFirst("^/", "") : file.getName();
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
