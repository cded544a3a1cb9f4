/*
 * Lets the user write a new review of an object, or edit an existing one, with a star rating, text
 * of at most 500 chars and attached pictures. On submit, the input is checked. A background thread
 * then decodes the pictures held in the adapter's static lists, shrinks and rotates them, writes
 * them as JPEGs and zips them. It then posts a message to myHandler, which runs the upload on the
 * main thread. Edit mode first fetches the stored review and fills the stars, text and pictures
 * from it. The static picture lists are cleared when the screen is left.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.model.Comment;
import com.obsavio.litb.request.OctetStreamUploadRequest;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.user.CommentUploadRequest;
import com.obsavio.litb.request.user.EditCommentRequest;
import com.obsavio.litb.request.user.GetCommentRequest;
import com.obsavio.litb.ui.adpter.CommentActivitypPicAdpter;
import com.obsavio.litb.ui.view.CommentStarLayout;
import com.obsavio.litb.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommentActivity extends BaseActivity{
	public CommentStarLayout mCommentStarLayout;
	public GridView mGridView;
	public EditText mEditText;
	/**
	 * Id of the review being edited; it is used for both the fetch and the edit request.
	 */
	public String mReviewID;
	//fromtype 为 fromedit 时从编辑评论进入，否则为新评论
	public String mForm ="";
	
	/**
	 * Replaced by a fresh adapter on every resume, so the grid rereads the static picture lists
	 * each time.
	 */
	public CommentActivitypPicAdpter mAdpter;
	
	//进入评论还是编辑评论界面，从商品上传的时候评星不可用
	public String objectType ="";
	/**
	 * From the "objectId" extra, 0 when absent; sent as object_id.
	 */
	public int objectId;
	
	//编辑评论的时候原数据
	public Comment mComment;
	
	//图片压缩zip文件
	public File imgZip;
	
	public ScrollView mScrollView;
	
	/**
	 * Chunk size in bytes used when copying a picture file into the zip.
	 */
	int BUFFER = 8192;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_commnet);
		Intent intent = getIntent();
		objectId = intent.getIntExtra("objectId", 0);
		objectType = intent.getStringExtra("objectType");
		
		// A missing extra becomes empty, so the objectType.equals calls below and in the check and
		// upload never see null.
		if (objectType == null) {
			objectType = "";
		}
		
		mForm = intent.getStringExtra("fromtype");
		
		mReviewID = intent.getStringExtra("reviewID");
		
		// Only the exact string "fromedit" selects edit mode; any other or absent value means a
		// new review.
		if ("fromedit".equals(mForm)) {
			getCommetDetails();
		}
		
		mScrollView = (ScrollView) findViewById(R.id.scrollViewId);
		
		mCommentStarLayout = (CommentStarLayout) findViewById(R.id.comment_star_layout);
		mEditText = (EditText) findViewById(R.id.comment_text);
		mCommentStarLayout.setObjectType(objectType);
		
		// Goods reviews have no rating, so the stars are hidden here, and checkUpload and upLoad
		// skip them for the same type.
		if (objectType.equals("goods")) {
			mCommentStarLayout.setVisibility(View.GONE);
		}
		mGridView  = (GridView) findViewById(R.id.gridview);
		mGridView.setLayoutAnimation(getAnimationController());
		mAdpter = new CommentActivitypPicAdpter(this);
		mGridView.setAdapter(mAdpter);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.comment_button).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A fresh adapter is bound each time the screen returns, so the grid shows the current
		// static lists; the fetched review, once it has arrived, is handed to it again.
		mAdpter = new CommentActivitypPicAdpter(this);
		
		if (mComment != null) {
			mAdpter.setmComment(mComment);
		}
		mGridView.setAdapter(mAdpter);
		mAdpter.notifyDataSetChanged();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press clears the pictures; the event is still passed
		// on, so the default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
				clearSelectImg();
		}
		return super.onKeyDown(keyCode, event);
		}
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			
			case R.id.iv_back:
				clearSelectImg();
				finish();
				break;
			case R.id.comment_button:
				// The dialog stays up through zipping and uploading; it is hidden by checkUpload,
				// by upLoad's error path or by the server callbacks.
				showProgressDiolog();
				// Bad input gets its toast and nothing is zipped or sent.
				if (checkUpload()) {
					zipFile();
				}
				break;
			default:
				break;
		}
	}
	
	//获取评论详情
	public void getCommetDetails(){
		// The TYPE_COMMNET_GET cases in onSuccess and onFailure hide this dialog, and on success
		// fill the form.
		showProgressDiolog();
		GetCommentRequest request = new GetCommentRequest(this,mReviewID);
		request.send();
		
	}
	/**
	 * Children fade in while sliding down from one own height above, over 300 ms each; a delay of
	 * 0.5 means each child starts 0.5 × 300 = 150 ms after the previous one.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	//检查星级和评论，然后提交到服务器
	public void upLoadComment(){
		
		// The input is checked a second time here, after zipping, just before the request is
		// built.
		if (checkUpload()) {
			upLoad();
		}
	}
	//提交
	public void upLoad(){
		try {
			OctetStreamUploadRequest request;
			if ("fromedit".equals(mForm)) {
				// Edit mode always sets modify_image_or_not to 1, whether or not pictures were
				// attached or changed.
				request = new EditCommentRequest(this,objectType,mReviewID);
				request.addStringBody("modify_image_or_not", "1");
			}else {
				request = new CommentUploadRequest(this,objectType);
			}
			//图片由线程压缩，上传时检测imgZip
			if (imgZip != null) {
				request.addFileBody("img_files", imgZip);
			}
			request.addStringBody("object_id", ""+objectId);
			// The stored user id is URL-decoded before sending; the name and avatar are stored as
			// given and sent as they are, so a '+' or '%' in them reaches the server unchanged.
			String userID = URLDecoder.decode(FileUtil.loadString("userid"), "UTF-8");
			request.addStringBody("reviewer_id",userID);
			String nickName = FileUtil.loadString("UserName");
			request.addStringBody("reviewer_name",nickName); 
			String headImage = FileUtil.loadString("wxHeadImgUrl");
			request.addStringBody("reviewer_avatar",headImage);
			
			if (!objectType.equals("goods")) {
				// The overall rating goes as a number string, and the per-item ratings go as the
				// string that getSubRating builds.
				int star = mCommentStarLayout.getTotalRating();
				request.addStringBody("star",""+ star);
				request.addStringBody("sub_stars",mCommentStarLayout.getSubRating());
			}
			
			// The form part carries the typed text as it is, '+' and '%' included.
			String text = mEditText.getText().toString();
			request.addStringBody("comment", text);
			request.send();
		} catch (Exception e) {
			e.printStackTrace();
			hideProgresDialog();
			Toast.makeText(this, "请重试", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Stars are checked before text; a failure in either gives its toast and returns false. The
	 * 500 limit counts UTF-16 chars.
	 */
	public boolean checkUpload(){
		//商品评论不需要评星
		if (!objectType.equals("goods")) {
			if (!mCommentStarLayout.checkUpload()) {
				Toast.makeText(CommentActivity.this, "请评分", Toast.LENGTH_LONG).show();
				hideProgresDialog();
				return false;
			}
		}
		// Only the exact empty string is refused, so whitespace-only text passes; 500 chars pass
		// the next check and 501 fail it.
		if (mEditText.getText().toString().equals("")) {
			Toast.makeText(CommentActivity.this, "请写评论", Toast.LENGTH_LONG).show();
			hideProgresDialog();
			return false;
		}else if (mEditText.getText().toString().length() > 500) {
			Toast.makeText(CommentActivity.this, "评论字数不能超过500", Toast.LENGTH_LONG).show();
			hideProgresDialog();
			return false;
		}
		return true;
	}
	/**
	 * Decoding and zipping run on a new thread; the result goes back through myHandler so that the
	 * upload starts on the thread that created it.
	 */
	private void zipFile(){
		
		new Thread(){
		 @Override
		public void run() {
			
		 
		 ArrayList<Bitmap> bitmapArrayList = getBitmapList();
		 // Paths that failed to decode are already left out, so a list of only unreadable paths
		 // also takes this no-zip branch.
		 if (bitmapArrayList.size() == 0) {
			//没有图片的时候不压缩，直接将数据提交上传。
				Message message = new Message();
				message.what = 1001;
				myHandler.sendMessage(message);
		}else {
			
			String filePath = saveBm(bitmapArrayList);
			// On a failed zip, filePath is null and imgZip keeps its previous value; message 1000
			// is still sent, so the upload goes ahead.
			if (filePath != null) {
				imgZip = new File(filePath);
			}
			//图片压缩后提交
			Message message = new Message();
			message.what = 1000;
			myHandler.sendMessage(message);
		}
		}
		}.start();
	}
	
	/**
	 * Writes each bitmap as a quality-30 JPEG into kangaroo/bm under external storage and copies
	 * that file into a new zip in kangaroo. Returns the zip's path, or null if any step throws;
	 * the JPEG files stay in the bm folder afterwards.
	 */
	private String saveBm(ArrayList<Bitmap> bm){
		
		FileOutputStream fileOutputStream = null;
		ZipOutputStream out = null;
		try {
			
			String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/kangaroo";// 获取路径
			File fie = new File(sdDir);
			// mkdir creates one level only, so the parent folder is made before the bm folder.
			if(!fie.exists()){
				fie.mkdir();
			}
			String bmDir = sdDir+"/bm";
			File tempDir =new File(bmDir);
			if(!tempDir.exists()){
	        	tempDir.mkdir();
	        }
			
			// The pattern holds seconds and milliseconds only, so names repeat every minute; the
			// index keeps the pictures of one zip apart.
			SimpleDateFormat t = new SimpleDateFormat("yyyyMMddssSSS");//取系统时间创建一个zip
			String archiveFileName ="Zip" + t.format(new Date()) + ".zip";
			//压缩bm中的文件。
			out = new ZipOutputStream(new FileOutputStream(sdDir+"/"+archiveFileName));
			BufferedOutputStream bo = new BufferedOutputStream(out);
			for (int i = 0; i < bm.size(); i++) {
			    String imageName = "MT" + t.format(new Date()) + "_" + i + ".jpg";
			    File file = new File(tempDir,imageName);
				fileOutputStream = new FileOutputStream(file);
				// Quality 30 of 100 keeps the upload small; the bitmap was already downscaled by
				// getSmallBitmap.
				bm.get(i).compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
				fileOutputStream.close();
				// The JPEG stream is closed first so its bytes are complete on disk before
				// compressFile reads the file back.
				compressFile(file, out);
			}
			bo.close();
			out.close();
			return sdDir+"/"+archiveFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Adds the file as one zip entry named by its bare file name, copying BUFFER bytes at a time.
	 * A missing file is skipped without notice. A read or write failure is rethrown unchecked and
	 * lands in saveBm's catch, which then returns null.
	 */
	private void compressFile(File file,ZipOutputStream out){
		if(!file.exists()) 
			return; 
		try { 
			BufferedInputStream bis = new BufferedInputStream( 
			new FileInputStream(file)); 
			ZipEntry entry = new ZipEntry(file.getName()); 
			out.putNextEntry(entry); 
			int count; 
			byte data[] = new byte[BUFFER]; 
			while ((count = bis.read(data, 0, BUFFER)) != -1) { 
			out.write(data, 0, count); 
			} 
			bis.close(); 
		}catch (Exception e) { 
		throw new RuntimeException(e); 
		} 
		} 
	
	
	//从path获取bitmap list
	public ArrayList<Bitmap> getBitmapList(){
		// Paths are collected in this order: downloaded images, gallery picks, camera shots. A
		// path that fails to decode is left out, so the other pictures are still zipped.
		ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();
		
		ArrayList<String> bitmapPath  = new ArrayList<String>();
		if (!CommentActivitypPicAdpter.mDownLoadImage.isEmpty()) {
			for (int i = 0; i < CommentActivitypPicAdpter.mDownLoadImage.size(); i++) {
				bitmapPath.add(CommentActivitypPicAdpter.mDownLoadImage.get(i).path);
			}
		}
		
		bitmapPath.addAll(CommentActivitypPicAdpter.mSelectedImage);
		bitmapPath.addAll(CommentActivitypPicAdpter.mPhotoImage);
		for (int i = 0; i < bitmapPath.size(); i++) {
			Bitmap bitmap;
			bitmap= getSmallBitmap(bitmapPath.get(i));
			if (bitmap != null) {
				bitmapArrayList.add(bitmap);
			}
		}
		
		return bitmapArrayList;
	}
	
	
	/**
	 * Decodes a file at reduced size and turns it upright. The first decode, with
	 * inJustDecodeBounds, only fills outWidth and outHeight. The second decode uses the sample
	 * size from calculateInSampleSize, and the result is then rotated by the EXIF angle. Returns
	 * null when the file can't be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
	    int degree = readPictureDegree(filePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filePath, options);
	    
	    options.inSampleSize = calculateInSampleSize(options, 480, 800);
	    
	    options.inJustDecodeBounds = false;
	    Bitmap bm  = BitmapFactory.decodeFile(filePath, options);
	    if (bm == null) {
			return null;
		}
	  
	    
		bm = rotaingImageView(degree, bm);
		
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bm;
	}
	
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 for the three rotate values. Normal,
	 * mirrored or missing tags give 0, and so does EXIF data that can't be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);

			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	 /**
	  * For a 3000x4000 photo and the 480x800 target: heightRatio = round(4000/800) = 5 and
	  * widthRatio = round(3000/480) = round(6.25) = 6, so 6 is used. Images no larger than 480
	  * wide and 800 high keep 1, as does a failed bounds decode, whose sizes are -1.
	  */
	 private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		 // Raw height and width of image
		 final int height = options.outHeight;
		 final int width = options.outWidth;
		 int inSampleSize = 1;
		 
		 if (height > reqHeight || width > reqWidth) {
		 // Calculate ratios of height and width to requested height and width
		 final int heightRatio = Math.round((float) height/ (float) reqHeight);
		 final int widthRatio = Math.round((float) width / (float) reqWidth);
		 // Choose the largest ratio as inSampleSize value, so the decoded
		 // image fits within the requested height and width.
		 inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		 }
		 
		 return inSampleSize;
		 }
	/**
	 * Returns a new bitmap drawn through a matrix rotated by angle, with filtering on; a 90 or 270
	 * rotation swaps width and height.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2="+angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread. Both
	 * codes lead to upLoadComment: 1000 after a zip was attempted, 1001 when there were no
	 * pictures.
	 */
	public Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1000:
				upLoadComment();	
				break;
			case 1001:
				//当没有图片的时候，直接提交
				upLoadComment();	
				break;
			}
		}
		
	};
	
	@Override
	public void onSuccess(RequestType requestType, Object response) {
		switch (requestType) {
		case TYPE_COMMNET_GET:
			hideProgresDialog();
			// Kept so that onResume can hand the fetched review to each new adapter.
			mComment = (Comment) response;
			mCommentStarLayout.setAllStar(mComment);
			setComment();
			mAdpter.setmComment(mComment);
			mAdpter.notifyDataSetChanged();
			break;
		case TYPE_OCTET_STREAM_UPLOAD:
			hideProgresDialog();
			Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_LONG).show();
			clearSelectImg();
			// Result code 3 is set only after a new review; the edit case below finishes without a
			// result.
			setResult(3);
			finish();
			break;
		case TYPE_COMMNET_EDIT:
			hideProgresDialog();
			Toast.makeText(CommentActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
			clearSelectImg();
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picture lists are static, so without this the next review screen would start with
		// these pictures.
		clearSelectImg();
	}

	/**
	 * Fills only the text; the stars and pictures are set by the caller in onSuccess.
	 */
	public void setComment(){
		mEditText.setText(mComment.comment);
	}
	@Override
	public void onFailure(RequestType requestType, Object response) {
		// Each failure hides the dialog and shows a toast; the screen stays open so the user can
		// try again.
		switch (requestType) {
		case TYPE_COMMNET_GET:
			hideProgresDialog();
			Toast.makeText(CommentActivity.this, "网络错误", Toast.LENGTH_LONG).show();
			break;
		case TYPE_OCTET_STREAM_UPLOAD:
			hideProgresDialog();
			Toast.makeText(CommentActivity.this, "网络错误，上传失败", Toast.LENGTH_LONG).show();
			break;
		case TYPE_COMMNET_EDIT:
			hideProgresDialog();
			Toast.makeText(CommentActivity.this, "网络错误，编辑失败", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Empties all four static lists that the adapter keeps across instances, including urlList.
	 */
	public void clearSelectImg(){
		CommentActivitypPicAdpter.mPhotoImage.clear();
		CommentActivitypPicAdpter.mSelectedImage.clear();
		CommentActivitypPicAdpter.mDownLoadImage.clear();
		CommentActivitypPicAdpter.urlList.clear();
	}
}
