package com.calrevan.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Edits the content of a file in place.
 */
public class FileContentUtils {

    /**
     * Inserts content at byte offset pos; the bytes from pos on are moved back by content.length.
     * For example, inserting a 44-byte WAV header at 0 turns a raw PCM file into a WAV file. The
     * tail is kept in a temporary file next to the target while the content is written.
     */
    public static void insert(File file, long pos, byte[] content) throws IOException {
        File tmp = File.createTempFile("insert", ".tmp", file.getAbsoluteFile().getParentFile());
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                byte[] buf = new byte[8192];
                int read;
                // 1. copy everything after pos to the temporary file
                FileOutputStream tmpOut = new FileOutputStream(tmp);
                try {
                    raf.seek(pos);
                    while ((read = raf.read(buf)) > 0) {
                        tmpOut.write(buf, 0, read);
                    }
                } finally {
                    tmpOut.close();
                }
                // 2. write the content at pos, 3. put the tail back after it
                raf.seek(pos);
                raf.write(content);
                FileInputStream tmpIn = new FileInputStream(tmp);
                try {
                    while ((read = tmpIn.read(buf)) > 0) {
                        raf.write(buf, 0, read);
                    }
                } finally {
                    tmpIn.close();
                }
            } finally {
                raf.close();
            }
        } finally {
            tmp.delete();
        }
    }
}
