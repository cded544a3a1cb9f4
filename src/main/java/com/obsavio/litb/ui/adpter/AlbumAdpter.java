/*
 * Turns a list of ImageFloder entries into an album grid where each cell shows a picture with a
 * selection tick, and an entry whose dir is "photo_flag" becomes a camera cell instead. Selection
 * is not stored in the adapter but in the static collections
 * CommentActivitypPicAdpter.mSelectedImage and mPhotoImage, so it is shared with any other code
 * using them. A new pick is refused once commentSize plus selected plus photographed images
 * reaches 8. The camera cell starts a capture activity for result and records the target file path
 * before the photo is taken.
 */
package com.obsavio.litb.ui.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.model.ImageFloder;
import com.obsavio.litb.util.LRUCachImageLoader;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdpter extends BaseAdapter {
 
	/**
	 * Each entry's dir is either an image path or the "photo_flag" marker.
	 */
	private ArrayList<ImageFloder> mPicPaths;
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	public LRUCachImageLoader imageLoader;
	public static String HEAD_TAG = "head";
	/**
	 * Defaults to 0 and counts toward the 8-image cap checked in getView.
	 */
	private int commentSize = 0;

	/**
	 * 设置添加未选中图片的总数
	 * @param commentSize
	 */
	public void setCommentSize(int commentSize) {
		this.commentSize = commentSize;
	}

	public AlbumAdpter(ArrayList<ImageFloder> paths, Activity context) {
		mPicPaths = paths;
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = BoxApplication.getLruCachImageLoader();
	}

	@Override
	public int getCount() {
		return mPicPaths.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ImageFloder entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.activity_album_item,
					parent, false);

			holder = new ViewHolder();
			// 照片
			holder.image = (ImageView) convertView
					.findViewById(R.id.album_item_iv_picture);
			holder.select = (ImageView) convertView
					.findViewById(R.id.album_item_iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// dir must be non-null, since equals is called on it. Because cells are recycled, each
		// branch resets the image, tick visibility and click listener.
		if (mPicPaths.get(position).dir.equals("photo_flag")) {
			holder.image.setImageResource(R.drawable.photo);
			holder.image.setTag(HEAD_TAG);
			holder.select.setVisibility(View.INVISIBLE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getImageFromCamera();
				}
			});
		} else {
			// The placeholder is set before the async load so a recycled cell does not keep
			// showing the previous picture.
			holder.image.setImageResource(R.drawable.icon_empty);
			holder.select.setVisibility(View.VISIBLE);
			imageLoader.loadImage(mPicPaths.get(position).dir,holder.image);
			final String picPath = mPicPaths.get(position).dir;
			if (CommentActivitypPicAdpter.mSelectedImage.contains(picPath)) {
				holder.select.setImageResource(R.drawable.photo_checked);
			} 
			else {
				holder.select.setImageResource(R.drawable.photo_check);
			}
			// Final copies let the click listener reach this cell's tick view and path.
			final ImageView selectView = holder.select;
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A selected path is deselected; otherwise the cap applies. Example:
					// commentSize 3, 4 selected, 1 photo gives 8, so the toast shows and nothing
					// is added; with 3 selected the total is 7 and the path is added.
					if (CommentActivitypPicAdpter.mSelectedImage
							.contains(picPath)) {
						CommentActivitypPicAdpter.mSelectedImage
								.remove(picPath);
						selectView
								.setImageResource(R.drawable.photo_check);
					} 
					else if ((commentSize + CommentActivitypPicAdpter.mSelectedImage.size())+CommentActivitypPicAdpter.mPhotoImage.size() >= 8) {
						// 已选、已拍和已有图片合计达到上限
						Toast.makeText(mContext, mContext.getString(R.string.maxNum), Toast.LENGTH_LONG).show(); 	
					}else {
						CommentActivitypPicAdpter.mSelectedImage.add(picPath);
						selectView.setImageResource(R.drawable.photo_checked);
					}
				}
			});
		}
		return convertView;
	}

	// 调用照相机
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Target file is the external storage root plus the current milliseconds and ".png".
		String fileName = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName)));
		// The path is added to mPhotoImage as soon as the camera starts; this adapter never
		// removes it, even if the capture is cancelled.
		CommentActivitypPicAdpter.mPhotoImage.add(fileName);
		// The host activity receives the result under request code 123.
		mContext.startActivityForResult(getImageByCamera, 123);
	}

	class ViewHolder {
		ImageView image;
		ImageView select;
	}
}
