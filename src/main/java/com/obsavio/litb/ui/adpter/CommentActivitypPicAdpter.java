/*
 * Holds the picture tiles of a comment editor grid: pictures already on the comment (net),
 * pictures picked from the device or camera (local), and a trailing add tile. Picked paths live in
 * static lists shared by every instance, which the constructor copies in, while setmComment puts
 * the comment's remote pictures in front. An add tile is kept only while fewer than 8 entries are
 * present. A delete button removes an entry from the grid and from the lists that fed it, restores
 * the add tile if a slot opens, and refreshes the grid.
 */
package com.obsavio.litb.ui.adpter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.model.Comment;
import com.obsavio.litb.model.CommentImage;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.AlbumActivity;
import com.obsavio.litb.util.ImageLoader;
import com.obsavio.litb.util.LRUCachImageLoader;

import java.util.ArrayList;

public class CommentActivitypPicAdpter extends BaseAdapter {

	/**
	 * Grid contents in display order; each entry's type is net, local or ADD_FLAG, and an ADD_FLAG
	 * entry has neither url nor path set.
	 */
	public ArrayList<CommentImage> mList = new ArrayList<CommentImage>();
	public static String ADD_FLAG = "add";
	/**
	 * Static, so picked paths outlive this adapter and are shared by all instances; the
	 * constructor reads mPhotoImage first, then mSelectedImage.
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();
	public static ArrayList<String> mPhotoImage = new ArrayList<String>();
	public static ArrayList<CommentImage> mDownLoadImage = new ArrayList<CommentImage>();//保存下载的网络图片
	public LRUCachImageLoader localImageLoader;
	public ImageLoader netImageLoader;
	public static ArrayList<String> urlList = new ArrayList<String>();
	public Activity mContext;
	public LayoutInflater mLayoutInflater;
	private Comment mComment;
	/**
	 * Existing entries are set aside, the comment's urls become net entries at the front, the old
	 * entries follow, and the add tile moves to the end when fewer than 8 entries remain. For
	 * example, two local entries plus an add tile and a comment with three urls give three net,
	 * two local and a new add tile: six entries.
	 */
	public void setmComment(Comment mComment) {
		this.mComment = mComment;
		ArrayList<CommentImage> tempList = new ArrayList<CommentImage>();
		if(mList!=null&&mList.size()>0)
		{
			tempList.addAll(mList);
			mList.clear();
		}
		// A null img list adds no net entries, but the set-aside entries are still restored.
		if (mComment.img != null) {
			for (int i = 0; i < mComment.img.size(); i++) {
				CommentImage commentImage = new CommentImage();
				commentImage.type = "net";
				commentImage.url = mComment.img.get(i);
				mList.add(commentImage);
			}
		}
		mList.addAll(tempList);
		removeAddFlagImage();
		if (mList.size() < 8)
		{
			addAddFlagImage();
		}
	}
	/**
	 * Photo paths come before selected paths; the inflater and both loaders are set after the list
	 * is built.
	 */
	public CommentActivitypPicAdpter(Activity context) {
		addPhotoImage();
		addLocalImage();
		if (mList.size() < 8)
		{
			addAddFlagImage();
		}
		else if (mList.size() >= 8)
		{
			removeAddFlagImage();
		}
		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Local files go through the application-wide LRU loader, remote ones through a loader
		// made for this activity.
		localImageLoader = BoxApplication.getLruCachImageLoader();
		netImageLoader  = new ImageLoader(this.mContext);
	}
	public void addLocalImage() {
		if (mSelectedImage.size() != 0) {
			for (int i = 0; i < mSelectedImage.size(); i++) {
				CommentImage image = new CommentImage();
				image.path = mSelectedImage.get(i);
				image.type = "local";
				mList.add(image);
			}
		}
	}

	public void addPhotoImage() {
		if (mPhotoImage.size() != 0){
			for (int i = 0; i < mPhotoImage.size(); i++) {
				CommentImage image = new CommentImage();
				image.path = mPhotoImage.get(i);
				image.type = "local";
				mList.add(image);
			}
		}
	}
	public void addAddFlagImage() {
		CommentImage commentImage = new CommentImage();
		commentImage.type = ADD_FLAG;
		mList.add(commentImage);
	}

	/**
	 * Scans the whole list and returns true if any entry carries the add flag.
	 */
	public boolean isContainADD() {
		boolean isContain = false;
		for (int i = 0; i < mList.size(); i++) {
			if (ADD_FLAG.equals( mList.get(i).type)) {
				isContain = true;
			}
		}
		return isContain;
	}

	/**
	 * The comparison calls ADD_FLAG.equals, so entries with a null type are passed over without a
	 * NullPointerException.
	 */
	public void removeAddFlagImage() {
		for (int i = 0; i < mList.size(); i++) {
			if (ADD_FLAG.equals( mList.get(i).type)) {
				mList.remove(i);
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CommentImage; the click handlers read mList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Makes the ImageView sent as msg.obj visible; the no-argument Handler binds to the looper of
	 * the thread that constructs the adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView iv_select_picture_show = (ImageView) msg.obj;
			iv_select_picture_show.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so each click listener
		// below captures this call's position.
		View view = mLayoutInflater.inflate(R.layout.item_gridview_select_picture,
				parent, false);
		ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) view
				.findViewById(R.id.iv_select_picture_show);
		holder.deleteImage = (ImageView)view.findViewById(R.id.iv_select_picture_delete);
		if (ADD_FLAG.equals(mList.get(position).type)) {
			holder.imageView.setImageResource(R.drawable.ic_add);
			holder.deleteImage.setVisibility(View.GONE);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AlbumActivity.class);
					// AlbumActivity is told how many pictures the comment already has only when
					// that count is nonzero.
					if (mComment != null && mComment.img != null && !mComment.img.isEmpty()) {
						intent.putExtra("imgSize", mComment.img.size());
					}
					mContext.startActivity(intent);
				}
			});
			
		}else if("local".equals(mList.get(position).type)){
			localImageLoader.loadImage(mList.get(position).path, holder.imageView);
			holder.deleteImage.setVisibility(View.VISIBLE);
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every entry with the same path is removed; i-- re-checks the index that each
					// removal shifted down.
					String path  = mList.get(position).path;
					for (int i = 0; i < mList.size(); i++) {
						if (path!=null&&path.equals(mList.get(i).path)) {
							mList.remove(i--);
						}
					}
					// List.remove drops only the first match, so a path held twice in mPhotoImage
					// loses its second copy through the contains check.
					mSelectedImage.remove(path);
					mPhotoImage.remove(path);
					if (mPhotoImage.contains(path)) {
						mPhotoImage.remove(path);
					}
					// A deletion can open a slot under the cap of 8, so the add tile is restored
					// unless one is already present.
					if(mList.size() < 8&&!isContainADD())
					{
						addAddFlagImage();
					}
					notifyDataSetChanged();
				}
			});
		}else if("net".equals(mList.get(position).type)){
			// Built per cell with 840 by 400 and the entry's url and passed as the loader's last
			// argument; the request itself asks the server for 800 by 480.
			MSimpleTatget mSimpleTatget = new MSimpleTatget(840, 400,mList.get(position).url);
		
			netImageLoader.loadImageWithBitmap(Host.getKangarooCommentPicHost() +  mList.get(position).url + "?w=800&h=480",holder.imageView,new RequestListener<String>() {
		             
		                @Override
		                public void onException(Exception e, String model, Target target) {
		                }

		                @Override
		                public void onImageReady(String model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet) {
		                }
		            },mContext.getResources().getDrawable(R.mipmap.cuttingline_main),false,mSimpleTatget);
			holder.deleteImage.setVisibility(View.VISIBLE);
		     
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url  = mList.get(position).url;
					for (int i = 0; i < mList.size(); i++) {
						if (url!=null&&url.equals(mList.get(i).url)) {
							mList.remove(i--);
						}
					}
					// mComment is set here because net entries are created only in setmComment;
					// matching urls are also dropped from the comment's own list and from the
					// static mDownLoadImage.
					for (int i = 0; i < mComment.img.size(); i++) {
						if (url!=null&&url.equals(mComment.img.get(i))) {
							mComment.img.remove(i--);
						}
					}
					for (int i = 0; i < mDownLoadImage.size(); i++) {
						if (url!=null&&url.equals(mDownLoadImage.get(i).url)) {
							mDownLoadImage.remove(i--);
						}
					}
					if(mList.size() < 8&&!isContainADD())
					{
						addAddFlagImage();
					}
					notifyDataSetChanged();
				}
			});
		}
	
		return view;
	}
	class ViewHolder
	{
		ImageView imageView;
		ImageView deleteImage;
	}
}
