/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.cache;

import com.duowan.mobile.netroid.NetworkResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** Replies kept in files under one folder, each with its expiry; the oldest files go once the folder outgrows its size. */
public class DiskCache {
    private final File mDir;
    private final long mMaxSize;

    public DiskCache(String path, int maxSize) {
        mDir = new File(path);
        mMaxSize = maxSize;
    }

    /** The reply kept for this key, or null when there is none or it has expired. */
    public synchronized NetworkResponse get(String key) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(fileFor(key)))) {
            if (!in.readUTF().equals(key) || in.readLong() < System.currentTimeMillis())
                return null;
            String charset = in.readUTF();
            return new NetworkResponse(in.readAllBytes(), charset);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, NetworkResponse response, long expiresAt) {
        mDir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeUTF(key);
            out.writeLong(expiresAt);
            out.writeUTF(response.charset);
            out.write(response.data);
        } catch (IOException e) {
            return;
        }
        File[] files = mDir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files)
            size += file.length();
        for (int i = 0; size > mMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String key) {
        return new File(mDir, Integer.toHexString(key.hashCode()));
    }
}
