/*
 * Reports the free and total bytes of external storage and finds its root directory. Both size
 * methods call getStorageDirectory first, which returns the external directory only when storage
 * is mounted and the app holds write permission. They then read the block count and block size
 * from StatFs and multiply them. They return 0 when there is no directory or StatFs cannot be
 * built.
 */
package com.obsavio.litb.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;

import java.io.File;

/**
 * 存储卡辅助类
 */
public class StorageUtil {

    private static final ILogger logger = LoggerFactory.getLogger(StorageUtil.class.getSimpleName());

    /**
     * 获取可用大小( 此处获取内存卡上可用的存贮空间(以Byte为单位))
     */
    public static long getAvailableSize(Context ctx) {
        long ret = 0;
        File dir = getStorageDirectory(ctx);
        if (dir == null) {
            logger.w("no external storage!");
        } else {
            StatFs stat;
            try {
                stat = new StatFs(dir.getPath());
            } catch (Exception e) {
                return ret;
            }

            // 获取SDCard上面的可用的BLOCK个数
            long availableBlocks = 0;
            // 获取每个BLOCK上的SIZE
            long size = 0;

            // Below API 18 only the int getters exist; from 18 on the long ones are used. Both are
            // held as long before multiplying, so 1,000,000 free blocks of 4096 bytes give
            // 4,096,000,000 bytes without overflow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocks();
                size = stat.getBlockSize();
            } else {
                availableBlocks = stat.getAvailableBlocksLong();
                size = stat.getBlockSizeLong();
            }

            // Integer division truncates, so 4,096,000,000 bytes is logged as 3906MB.
            logger.d("dir(" + dir.getPath() + ") has available storage size: " + (availableBlocks * size) / 1024 / 1024 + "MB");

            return (availableBlocks * size);
        }

        return ret;

    }

    /**
     * 获取总的大小( 此处获取内存卡上总的存贮空间(以Byte为单位))
     */
    public static long getAllSize(Context ctx) {
        long ret = 0;
        File dir = getStorageDirectory(ctx);
        if (dir == null) {
            logger.w("no external storage!");
        } else {
            StatFs stat;
            try {
                stat = new StatFs(dir.getPath());
            } catch (Exception e) {
                return ret;
            }

            // 获取SDCard上BLOCK总数
            long totalBlocks = 0;
            // 获取每个BLOCK上的SIZE
            long size = 0;

            // The same API 18 split as getAvailableSize, applied to the total block count.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalBlocks = stat.getBlockCount();
                size = stat.getBlockSize();
            } else {
                totalBlocks = stat.getBlockCountLong();
                size = stat.getBlockSizeLong();
            }

            logger.d("Dir(" + dir.getPath() + ") has all storage size: " + (totalBlocks * size) / 1024 / 1024 + "MB");

            return (totalBlocks * size);
        }

        return ret;

    }


    /**
     * Returns null when the state cannot be read, the medium is not mounted or write permission is
     * missing; both size methods treat null as no storage.
     */
    public static File getStorageDirectory(Context ctx) {
        File ret = null;
        String status;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            return ret;
        }
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (hasExternalStoragePermission(ctx)) {
                ret = Environment.getExternalStorageDirectory();
            }
        }
        return ret;
    }

    private static boolean hasExternalStoragePermission(Context ctx) {
        // Passes when either this process or an IPC caller it is serving holds the permission.
        int perm = ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }


}
