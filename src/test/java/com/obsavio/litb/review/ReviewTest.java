/*
 * Tests writing and editing reviews. The review screen takes star ratings, text, and pictures from
 * an album or a camera shot, then posts the review to the test server. Editing first loads the
 * stored review and downloads its pictures. Media stands in for the device's media store, and
 * device mounts storage, registers Media and clears the static picture lists of
 * CommentActivitypPicAdpter, which outlive any one screen. The tests cover goods and guide
 * differences, validation toasts, network failures, and the album's ordering, toggling and cap of
 * eight.
 */
package com.obsavio.litb.review;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.activity.AlbumActivity;
import com.obsavio.litb.ui.activity.CommentActivity;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.ui.adpter.CommentActivitypPicAdpter;
import com.obsavio.litb.ui.view.CommentStarLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest extends AppTest {
    /** The device's MediaStore: an images table; a scanned file keeps its file URI. */
    public static class Media extends ContentProvider {
        /**
         * Static so that query and insert share one in-memory database. onCreate replaces it each
         * time the provider is registered before a test.
         */
        static SQLiteDatabase db;
        /**
         * One untyped row per picture, holding its path, mime type and modification time.
         */
        public boolean onCreate() { db = SQLiteDatabase.create(null); db.execSQL("create table i(_data,mime_type,date_modified)"); return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("i", p, s, a, null, null, o); }
        /**
         * Returns the URI it was given rather than a URI for the new row.
         */
        public Uri insert(Uri u, ContentValues v) { db.insert("i", null, v); return u; }
        public Bundle call(String m, String arg, Bundle e) { Bundle b = new Bundle(); b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); return b; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under the "media" authority makes content resolver calls on MediaStore URIs,
        // such as the insert in picture, reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // The adapter's lists are static, so without clearing them one test's picks would show up
        // in the next.
        CommentActivitypPicAdpter.mSelectedImage.clear();
        CommentActivitypPicAdpter.mPhotoImage.clear();
        CommentActivitypPicAdpter.mDownLoadImage.clear();
        CommentActivitypPicAdpter.urlList.clear();
    }

    private static String picture(String name, String mime, long date) throws Exception {
        // Writes a real image file first and then registers its path. The date is stored as given,
        // so each test decides the order in which pictures are newest.
        String path = write(new File(Environment.getExternalStorageDirectory(), name).getPath());
        ContentValues v = new ContentValues();
        v.put("_data", path); v.put("mime_type", mime); v.put("date_modified", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return path;
    }

    private static String write(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 60x40 PNG, so every path the tests hand over decodes as an image.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        return path;
    }

    private static WebAppInterface page(LitbWebViewActivity web) {
        return (WebAppInterface) shadowOf((WebView) web.findViewById(R.id.common_webview)).getJavascriptInterface("Android");
    }

    private static CommentActivity comment(String type) {
        return start(CommentActivity.class, new Intent().putExtra("objectId", 11).putExtra("objectType", type));
    }

    private static View tile(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.album_item_iv_picture);
    }

    private static void rate(CommentActivity c, int total, int product) {
        CommentStarLayout s = c.findViewById(R.id.comment_star_layout);
        s.mTotalBar.setRating(total); s.mProductBar.setRating(product);
        s.mServiceBar.setRating(3); s.mEnvironmentBar.setRating(4); s.mPriceBar.setRating(2);
    }

    private static void send(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.comment_text)).setText(text);
        click(c, R.id.comment_button);
    }

    private static JSONObject lastReview() throws Exception {
        return server.store().reviews.getJSONObject(server.store().reviews.length() - 1);
    }

    /**
     * Waits one wall-clock second. Validation refusals give no finish or server change to wait on,
     * so a fixed delay comes before the toast is read.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void writeReviewWithAlbumPickAndCameraShot() throws Exception {
        loginAs("1", "小袋鼠QQ");
        picture("b.png", "image/png", 300);
        LitbWebViewActivity web = start(LitbWebViewActivity.class, new Intent().putExtra("url", server.baseUrl() + "/web/malls/101"));
        page(web).makeComment("101", "malls");
        // makeComment only records the start intent. Building the screen through a controller lets
        // the test pause and resume it around the album visit.
        ActivityController<CommentActivity> cc = Robolectric.buildActivity(CommentActivity.class, shadowOf(web).getNextStartedActivity()).setup();
        CommentActivity c = cc.get();
        GridView grid = c.findViewById(R.id.gridview);
        // The first grid cell opens the album. Pausing the review screen mirrors leaving it while
        // the album is in front.
        grid.getChildAt(0).findViewById(R.id.iv_select_picture_show).performClick();
        cc.pause();
        AlbumActivity album = (AlbumActivity) follow(c);
        GridView pics = album.findViewById(R.id.album_grid);
        // Two tiles: the camera head and b.png, the only registered picture.
        waitFor(() -> pics.getChildCount() == 2);
        // The picture is picked first, and then the head tile starts the camera for a result.
        tile(pics, 1).performClick();
        tile(pics, 0).performClick();
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A real PNG is written where the camera was told to save, and then RESULT_OK is
        // delivered, which finishes the album.
        write(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
        // Resuming the review screen and idling the looper refreshes the grid, giving a count of 3
        // after one pick and one shot.
        cc.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());

        rate(c, 4, 5);
        send(c, "好逛，退税快");
        waitFor(c::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The screen reports result code 3 to whoever started it.
        assertEquals(3, shadowOf(c).getResultCode());
        JSONObject r = lastReview();
        assertEquals("好逛，退税快", r.getString("comment"));
        assertEquals(101, r.getInt("object_id"));
        assertEquals(9, r.getInt("object_type_id"));
        assertEquals(4, r.getInt("star"));
        // sub_star carries the four sub-ratings set by rate, each under an option id, and the
        // overall rating 4 is stored separately as star.
        assertEquals("[{\"option_id\":\"9\",\"star\":5},{\"option_id\":\"8\",\"star\":4},{\"option_id\":\"7\",\"star\":3},"
                + "{\"option_id\":\"6\",\"star\":2}]", r.getJSONArray("sub_star").toString());
        // Both the album pick and the camera shot arrive as images.
        assertEquals(2, r.getJSONArray("imgs").length());
    }

    @Test
    public void editReviewReloadsItAndResendsItsPictures() throws Exception {
        loginAs("2", "微博好友甲");
        LitbWebViewActivity web = start(LitbWebViewActivity.class, new Intent().putExtra("url", server.baseUrl() + "/web/malls/101"));
        // The page opens the comment dialog, and its morecomment button opens the review screen
        // for editing. Each step is idled because the dialog and the screen start through the main
        // looper.
        page(web).showCommentDialog("1", "malls", "2");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.morecomment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentActivity c = (CommentActivity) follow(web);
        // Editing downloads the review's two stored pictures into mDownLoadImage, and waiting for
        // both keeps the grid count below stable.
        waitFor(() -> CommentActivitypPicAdpter.mDownLoadImage.size() == 2);
        String shown = visibleText(c.getWindow().getDecorView());
        // The stored ratings and text are shown on screen before any change is made.
        assertTrue(shown, shown.contains("4分\n商品\n满意\n服务\n满意\n环境\n非常满意\n价格\n一般\n退税很方便，店员会说中文。"));
        GridView grid = c.findViewById(R.id.gridview);
        assertEquals(3, grid.getChildCount());
        // The third cell opens the album with imgSize 2, so the album is told how many pictures
        // the review already holds.
        grid.getChildAt(2).findViewById(R.id.iv_select_picture_show).performClick();
        assertEquals(2, shadowOf(c).getNextStartedActivity().getIntExtra("imgSize", 0));

        ((CommentStarLayout) c.findViewById(R.id.comment_star_layout)).mTotalBar.setRating(2);
        send(c, "改过的评论");
        waitFor(c::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        JSONObject r = server.store().reviews.getJSONObject(0);
        assertEquals("改过的评论", r.getString("comment"));
        assertEquals(2, r.getInt("star"));
        assertEquals(101, r.getInt("object_id"));
        JSONArray imgs = r.getJSONArray("imgs");
        assertEquals(2, imgs.length());
        // The second image URL is one the server received as an upload, so existing pictures are
        // uploaded again on edit.
        assertTrue(imgs.toString(), server.store().uploads.containsKey(imgs.getJSONObject(1).getString("img_url")));
    }

    @Test
    public void editGoodsReviewWithoutSubStarsKeepsSignsAndDecodablePictures() throws Exception {
        loginAs("3", "乙+100%");
        // Removes sub_star from the third stored review, so editing a review without sub-ratings
        // is covered.
        server.store().reviews.getJSONObject(2).remove("sub_star");
        CommentActivity c = start(CommentActivity.class, new Intent().putExtra("fromtype", "fromedit")
                .putExtra("reviewID", "3").putExtra("objectType", "goods"));
        waitFor(() -> CommentActivitypPicAdpter.mDownLoadImage.size() == 1);
        File dir = Environment.getExternalStorageDirectory();
        // Adds one decodable new picture and one path with no file behind it. The saved review
        // ends with two images.
        CommentActivitypPicAdpter.mSelectedImage.add(write(new File(dir, "d.png").getPath()));
        CommentActivitypPicAdpter.mSelectedImage.add(new File(dir, "gone.jpg").getPath());
        // Text and a reviewer name containing "+" and "%" are stored unchanged.
        send(c, "满100减20%+退税");
        waitFor(c::isFinishing);
        JSONObject r = server.store().reviews.getJSONObject(2);
        assertEquals("满100减20%+退税", r.getString("comment"));
        assertEquals("乙+100%", r.getString("reviewer_name"));
        assertEquals(2, r.getJSONArray("imgs").length());
    }

    @Test
    public void goodsTakeNoStarsAndGuidesNoProductStars() throws Exception {
        loginAs("1", "小袋鼠QQ");
        CommentActivity goods = comment("goods");
        // Goods hide the star layout and are stored with star 0.
        assertEquals(View.GONE, goods.findViewById(R.id.comment_star_layout).getVisibility());
        send(goods, "机场有货");
        waitFor(goods::isFinishing);
        assertEquals(8, lastReview().getInt("object_type_id"));
        assertEquals(0, lastReview().getInt("star"));

        CommentActivity guide = comment("guide");
        // Guides hide the product bar, so only three sub-ratings are sent.
        assertEquals(View.GONE, guide.findViewById(R.id.container_product).getVisibility());
        rate(guide, 5, 0);
        send(guide, "路线好");
        waitFor(guide::isFinishing);
        assertEquals(13, lastReview().getInt("object_type_id"));
        assertEquals(3, lastReview().getJSONArray("sub_star").length());
    }

    @Test
    public void badInputIsRefusedUnsentAndFailuresToast() throws Exception {
        loginAs("1", "小袋鼠QQ");
        int count = server.store().reviews.length();
        CommentActivity c = comment("malls");
        // Each case gives the total rating, the text and the expected toast: zero stars, empty
        // text, and 501 characters against the 500 limit.
        String[][] cases = {{"0", "好", "请评分"}, {"5", "", "请写评论"}, {"5", "长".repeat(501), "评论字数不能超过500"}};
        for (String[] k : cases) {
            rate(c, Integer.parseInt(k[0]), 5);
            send(c, k[1]);
            settle();
            assertEquals(k[2], ShadowToast.getTextOfLatestToast());
        }
        // The unchanged count shows none of the refused reviews reached the server.
        assertEquals(count, server.store().reviews.length());

        // With the host unreachable, the upload fails with a toast and the screen stays open.
        // After startServer, editing review id 999 shows the network-error toast.
        System.setProperty("kangaroo.test.host", "http://127.0.0.1:1");
        send(c, "好");
        waitFor(() -> "网络错误，上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        startServer();
        start(CommentActivity.class, new Intent().putExtra("fromtype", "fromedit").putExtra("reviewID", "999"));
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void albumListsNewestFirstTogglesAndCapsAtEight() throws Exception {
        String jpg = picture("a.jpg", "image/jpeg", 100), png = picture("b.png", "image/png", 300);
        picture("c.gif", "image/gif", 400);
        // imgSize 7 leaves room for exactly one pick before the cap of eight.
        AlbumActivity album = start(AlbumActivity.class, new Intent().putExtra("imgSize", 7));
        GridView pics = album.findViewById(R.id.album_grid);
        waitFor(() -> pics.getChildCount() == 3);
        // The head tile comes first, then pictures newest first by date_modified: png at 300 ahead
        // of jpg at 100. The gif, though newest, is not listed.
        assertEquals("head", tile(pics, 0).getTag());
        assertEquals(png, tile(pics, 1).getTag());
        assertEquals(jpg, tile(pics, 2).getTag());
        ImageView mark = pics.getChildAt(1).findViewById(R.id.album_item_iv_select);
        // Tapping the same tile twice checks and then unchecks it.
        for (int i = 0; i < 2; i++) {
            tile(pics, 1).performClick();
            assertEquals(i == 0 ? R.drawable.photo_checked : R.drawable.photo_check, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        // Picking the png reaches eight, so the jpg is refused with a toast and only the png stays
        // selected.
        tile(pics, 1).performClick();
        tile(pics, 2).performClick();
        assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + png + "]", CommentActivitypPicAdpter.mSelectedImage.toString());
        // Confirm keeps the selection, while cancel in a new album clears the shared list.
        click(album, R.id.album_confirm);
        assertTrue(album.isFinishing());
        assertEquals(1, CommentActivitypPicAdpter.mSelectedImage.size());
        AlbumActivity again = start(AlbumActivity.class, new Intent());
        click(again, R.id.album_cancel);
        assertTrue(again.isFinishing());
        assertTrue(CommentActivitypPicAdpter.mSelectedImage.isEmpty());
    }
}
