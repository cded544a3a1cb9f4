/*
 * A Glide target that, once a bitmap is decoded, writes it as a PNG to external storage and
 * records the source URL together with the file path. It shares two static lists with
 * CommentActivitypPicAdpter. urlList is checked and appended in onResourceReady and decides
 * whether a save starts. mDownLoadImage receives a CommentImage after the file is written, on a
 * new thread, so that record appears some time after onResourceReady returns.
 */
package com.obsavio.litb.ui.adpter;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.obsavio.litb.model.CommentImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class MSimpleTatget extends SimpleTarget {

    private String url;

    public MSimpleTatget(int width,int height,String url){
        super(width,height);
        this.url = url;
    }

    @Override
    public void onResourceReady(final Object resource) {
        final Bitmap bitmap = (Bitmap)resource;
        // Only a URL not yet in urlList starts a save; the URL is appended either way, so urlList
        // can hold repeats.
        if (!CommentActivitypPicAdpter.urlList.contains(url)) {
            new Thread() {
                @Override
                public void run() {
                    saveMyBitmap(bitmap,url);
                }
            }.start();
        }
        CommentActivitypPicAdpter.urlList.add(url);
    }

    public void saveMyBitmap(Bitmap mBitmap, String url) {
        // The file name is the current time in milliseconds and the saving thread's id, so two
        // saves in the same millisecond still get files of their own.
        String time = System.currentTimeMillis() + "_" + Thread.currentThread().getId();
        File f = new File(Environment.getExternalStorageDirectory(), time + ".png");
        String tmpPath = f.getPath();
        if (f != null && !f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
            // A record is added only after flush and close both succeed; if opening or writing the
            // stream fails, the file may exist but no CommentImage points to it.
            CommentImage commentImage = new CommentImage();
            commentImage.url = url;
            commentImage.path = tmpPath;
            CommentActivitypPicAdpter.mDownLoadImage.add(commentImage);
        } catch (IOException e) {
            e.printStackTrace();
            try { fOut.close(); } catch (IOException ignored) { }
        }

    }
}
