/*
 * Exercises the error-correction screen: a list of correction types loaded from the test server, a
 * single selection mark, a text box for the free-text type, and a submit that stores one record on
 * the server and closes the screen. open starts the screen for a brand and waits for its three
 * rows, and rows, tap and mark read and drive that list by position. The tests cover entry from a
 * web page, validation toasts that send nothing, a reordered type list and two network failures.
 */
package com.obsavio.litb.correction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.ui.WebViewInterface.WebAppInterface;
import com.obsavio.litb.ui.activity.ErrorCorrectionActivity;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CorrectionTest extends AppTest {
    private static ErrorCorrectionActivity open(int objectId) {
        ErrorCorrectionActivity a = start(ErrorCorrectionActivity.class,
                new Intent().putExtra("objectId", objectId).putExtra("objectType", "brands"));
        // The server's type list has three entries, and later taps index into these rows, so the
        // wait is for exactly three.
        waitFor(() -> rows(a).getChildCount() == 3);
        return a;
    }

    private static ViewGroup rows(ErrorCorrectionActivity a) {
        return a.findViewById(R.id.correction_list);
    }

    private static void tap(ErrorCorrectionActivity a, int row) {
        rows(a).getChildAt(row).findViewById(R.id.correction_item_layout).performClick();
    }

    private static int mark(ErrorCorrectionActivity a, int row) {
        return rows(a).getChildAt(row).findViewById(R.id.correction_image).getVisibility();
    }

    @Test
    public void reportFreeTextError() throws Exception {
        loginAs("1", "小袋鼠QQ");
        // The page calls initFunction through the JavaScript bridge named "Android" to tell the
        // app which mall it shows, so the more button then opens correction for mall 101.
        LitbWebViewActivity web = start(LitbWebViewActivity.class, new Intent().putExtra("url", server.baseUrl() + "/web/malls/101"));
        ((WebAppInterface) shadowOf((WebView) web.findViewById(R.id.common_webview)).getJavascriptInterface("Android"))
                .initFunction("malls", "101", "", "", "", "");
        click(web, R.id.common_more_layout);
        ErrorCorrectionActivity a = (ErrorCorrectionActivity) follow(web);
        waitFor(() -> rows(a).getChildCount() == 3);
        assertEquals("地址错误\n营业时间错误\n其他\n", visibleText(rows(a)));
        tap(a, 2);
        assertEquals(View.VISIBLE, mark(a, 2));
        ((EditText) a.findViewById(R.id.correction_edit)).setText("已经搬走了");
        click(a, R.id.correction_confirm);
        waitFor(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The newest stored correction is compared as a whole string. Its id comes from the
        // server, so it is read back. The page's "malls" arrives as object_type "mall", with the
        // logged-in user's id.
        JSONObject c = server.store().corrections.getJSONObject(server.store().corrections.length() - 1);
        assertEquals("{\"id\":" + c.getInt("id") + ",\"correction_type_id\":3,\"content\":\"已经搬走了\",\"object_id\":101,"
                + "\"object_type\":\"mall\",\"userid\":\"1\"}", c.toString());
    }

    @Test
    public void markMovesTextBoxFollowsTypeAndRefusalsSendNothing() throws Exception {
        int count = server.store().corrections.length();
        ErrorCorrectionActivity a = open(12);
        View box = a.findViewById(R.id.correction_edit);
        // Submitting before any type is chosen is refused with a toast.
        click(a, R.id.correction_confirm);
        assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());
        tap(a, 0);
        assertEquals(View.GONE, box.getVisibility());
        // Marking row 2 clears row 0's mark, so only one type is marked at a time. The free-text
        // type shows the box.
        tap(a, 2);
        assertEquals(View.GONE, mark(a, 0));
        assertEquals(View.VISIBLE, mark(a, 2));
        assertEquals(View.VISIBLE, box.getVisibility());
        // Empty text for the free-text type is refused, and the unchanged count proves nothing was
        // sent.
        click(a, R.id.correction_confirm);
        assertEquals("请填写错误内容", ShadowToast.getTextOfLatestToast());
        assertEquals(count, server.store().corrections.length());
        // With a fixed type, the box hides again and the submitted content is the type's own
        // label. With no login, userid is "0".
        tap(a, 1);
        assertEquals(View.GONE, box.getVisibility());
        click(a, R.id.correction_confirm);
        waitFor(a::isFinishing);
        JSONObject c = server.store().corrections.getJSONObject(count);
        assertEquals(2, c.getInt("correction_type_id"));
        assertEquals("营业时间错误", c.getString("content"));
        assertEquals("brand", c.getString("object_type"));
        assertEquals("0", c.getString("userid"));
    }

    @Test
    public void freeTextTypeListedFirstShowsTextBox() throws Exception {
        // Swaps the first and third entries of the server's shared type list in place, so the
        // free-text type is listed first. The box still appears, which shows it follows the type
        // and not the row position. The finally block restores the order for the other tests.
        JSONArray t = server.store().correctionTypes;
        Object a0 = t.opt(0), a2 = t.opt(2);
        try {
            t.put(0, a2).put(2, a0);
            ErrorCorrectionActivity a = open(13);
            tap(a, 0);
            assertEquals(View.VISIBLE, a.findViewById(R.id.correction_edit).getVisibility());
        } finally {
            t.put(0, a0).put(2, a2);
        }
    }

    @Test
    public void failedSendAndFailedTypeListToast() {
        // With object id 0 the submit fails, so the failure toast appears and the screen stays
        // open.
        ErrorCorrectionActivity a = open(0);
        tap(a, 0);
        click(a, R.id.correction_confirm);
        waitFor(() -> "提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // Pointing the host property at an unreachable loopback port makes the type-list request
        // fail, and the screen closes with a toast instead of showing an empty list.
        System.setProperty("kangaroo.test.host", "http://127.0.0.1:1");
        ErrorCorrectionActivity b = start(ErrorCorrectionActivity.class, new Intent().putExtra("objectType", "malls"));
        waitFor(b::isFinishing);
        assertEquals("获取错误类型失败", ShadowToast.getTextOfLatestToast());
    }
}
