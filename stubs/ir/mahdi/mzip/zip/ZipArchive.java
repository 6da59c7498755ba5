// Stand-in for Mzip's ZipArchive (ir.mahdi.mzip.zip): zips a folder or file and unzips an archive, on java.util.zip, without passwords.
package ir.mahdi.mzip.zip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchive {
    private static final String TAG = "ZipArchive";

    /** Writes targetPath into a new archive; a folder keeps its own name as the top entry ("databases/..."). */
    public static void zip(String targetPath, String destinationFilePath, String password) {
        // The password argument is never read in this stub, so the archive is always written
        // unencrypted; Mzip instead hands a given password to zip4j, which encrypts the entries
        // with it.
        File target = new File(targetPath);
        File destination = new File(destinationFilePath);
        File parent = destination.getParentFile();
        if (parent != null) parent.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destination))) {
            add(out, target, target.getName());
        } catch (IOException e) {
            Log.e(TAG, "zip " + targetPath, e);
        }
    }

    /** Extracts every entry of the archive under destinationFolderPath; entries that would land outside it are skipped. */
    public static void unzip(String targetZipFilePath, String destinationFolderPath, String password) {
        // The password is never read here either, so an encrypted archive cannot be extracted by
        // this stub; Mzip sets the password on its zip4j ZipFile when the archive is encrypted
        // before extracting.
        File destination = new File(destinationFolderPath);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(targetZipFilePath))) {
            String root = destination.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) continue;
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + targetZipFilePath, e);
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) add(out, child, name + "/" + child.getName());
        } else {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
