/*
 * Extracts each entry of a zip archive into FileTools.getFolder()/folder and recreates the
 * archive's directory tree there. Entries are read one at a time from a ZipInputStream through an
 * 8 KB buffer. Directory entries are created; file entries are written after their parent folders
 * are made.
 */
package ru.dalmevia.hike.controller.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Unpacks a zip archive into a folder of the app folder (FileTools.getFolder()).
public class Zip {

    public static void unZip(File archive, String folder) throws IOException {
        File targetDirectory = new File(FileTools.getFolder(), folder);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(archive));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            // getNextEntry moves the stream to the next entry, so the inner read loop returns -1
            // at the end of the current entry, not at the end of the archive.
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                if (ze.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
