/*
 * Shows the device's JPEG and PNG images in a grid for picking comment photos. A background thread
 * queries MediaStore and sorts the results newest first. A main-thread Handler then appends them
 * after a leading "photo_flag" entry and refreshes the adapter. Picks live in the static
 * CommentActivitypPicAdpter.mSelectedImage: cancel clears it and confirm keeps it.
 */
package com.obsavio.litb.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.model.ImageFloder;
import com.obsavio.litb.ui.adpter.AlbumAdpter;
import com.obsavio.litb.ui.adpter.CommentActivitypPicAdpter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("SdCardPath")
public class AlbumActivity extends BaseActivity {

	private GridView mGridView;
	/**
	 * Filled only by the loader thread; it is copied into allPaths in the handler, so the
	 * adapter's list changes only on the main thread.
	 */
	private ArrayList<ImageFloder> picPaths = new ArrayList<ImageFloder>();
	private ArrayList<ImageFloder> allPaths = new ArrayList<ImageFloder>();

	private AlbumAdpter mAlbumAdpter;
	/**
	 * Read from the "imgSize" extra (default 0) and passed to the adapter.
	 */
	private int mCommentImageSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903041);
		mCommentImageSize = getIntent().getIntExtra("imgSize", 0);
		mGridView = (GridView) findViewById(2131427340);

		// The first grid entry is a marker whose dir is "photo_flag", not a path; scanned images
		// are appended after it, so it stays at index 0.
		ImageFloder image = new ImageFloder();
		image.dir = "photo_flag";
		allPaths.add(image);
		mAlbumAdpter = new AlbumAdpter(allPaths, this);
		mAlbumAdpter.setCommentSize(mCommentImageSize);
		mGridView.setAdapter(mAlbumAdpter);
		getImages();

		findViewById(2131427338).setOnClickListener(this);
		findViewById(2131427339).setOnClickListener(this);
	}

	private void getImages() {
		// 验证sd卡是否的可用的
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		// 加载照片、
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AlbumActivity.this
						.getContentResolver();

				// Only jpeg or png rows are selected. The query orders them by DATE_MODIFIED
				// ascending; they are re-sorted below.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext()) {
					// 获取图片路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					long date = mCursor
							.getLong(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
					ImageFloder image = new ImageFloder();
					image.dir = path;
					image.dateModified = date;
					picPaths.add(image);
					picPaths.size();
				}
				mCursor.close();

				/**
				 * 扫描完成
				 */
				Collections.sort(picPaths, new Comparator<ImageFloder>() {

					@Override
					public int compare(ImageFloder lhs, ImageFloder rhs) {
						// Sorts in descending order. For example, lhs 200 and rhs 100 give -100,
						// so the newer lhs comes first.
						return -(int) (lhs.dateModified - rhs.dateModified);
					}
				});

				// The handler ignores the message code and just publishes the scan.
				mHandler.sendEmptyMessage(0x110);
			}
		}).start();

	}

	/**
	 * Created during activity construction, so it binds to the main thread's looper.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Appends all scanned images in one go, after the marker, then redraws the grid.
			allPaths.addAll(picPaths);
			mAlbumAdpter.notifyDataSetChanged();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131427338:
			// Cancel (album_cancel) drops the picks, keeping only the "/sdcard/" marker entry, if
			// present; confirm (album_confirm) below keeps them.
			if (CommentActivitypPicAdpter.mSelectedImage.contains("/sdcard/")) {
				CommentActivitypPicAdpter.mSelectedImage.clear();
				CommentActivitypPicAdpter.mSelectedImage.add("/sdcard/");
			} else {
				CommentActivitypPicAdpter.mSelectedImage.clear();
			}
			finish();
			break;
		case 2131427339:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 123 with RESULT_OK closes the album; any other result shows a toast and
		// stays.
		if(resultCode == Activity.RESULT_OK && requestCode ==123)
		{
			Toast.makeText(AlbumActivity.this, "OK", Toast.LENGTH_LONG).show();
			this.finish();
		}else {
			Toast.makeText(AlbumActivity.this, "Cancle", Toast.LENGTH_LONG).show();
		}
	}


}
