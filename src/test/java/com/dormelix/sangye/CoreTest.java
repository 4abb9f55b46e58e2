/*
 * Exercises the app's utility layer directly: HttpUtil requests against the test backend,
 * ImageLoaderUtil on a temporary PNG, JsonUtil parsing, CommonUtils encoding, hashing and
 * session-expiry handling, and XListView paging and refresh. Requests and image loads finish
 * asynchronously, so those tests poll with waitFor, which advances the main looper. The pure
 * functions are asserted straight away.
 */
package com.dormelix.sangye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.dormelix.sangye.activity.LoginActivity;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.HttpUtil;
import com.dormelix.sangye.utils.ImageLoaderUtil;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CoreTest extends AppTest {

    /**
     * Keeps the latest callback outcome: the body on success, or "error" or "network". A null
     * result means no callback has run yet, which both the waits and the empty-parameter check
     * rely on.
     */
    static class Result implements HttpUtil.ResultCallBack {
        String result;

        public void initResult(String s) {
            result = s;
        }

        public void initError(VolleyError error) {
            result = "error";
        }

        public void initNetWork() {
            result = "network";
        }
    }

    @Test
    public void httpUtilGetsFromBaseAndPathAndPostsAParameterMap() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HttpUtil http = new HttpUtil(activity);
        Map<String, String> params = new HashMap<>();
        params.put("email", ACCOUNT);
        params.put("password", CommonUtils.MD5("123456"));
        params.put("uuid", "phone-1");

        Result post = new Result();
        // The four-argument getData posts the map to base plus path. The answer's user field is
        // itself JSON and needs a second parse.
        http.getData(T, "login", post, params);
        waitFor(() -> post.result != null);
        assertEquals("张三", JsonUtil.parseKeyAndValueToMap(JsonUtil.parseKeyAndValueToMap(post.result).get("user")).get("username"));

        Result get = new Result();
        // The three-argument form sends the query inside the path. A wrong password still reaches
        // initResult, with the message in msg rather than as an HTTP failure.
        http.getData(T, "login?email=" + ACCOUNT + "&password=wrong&uuid=", get);
        waitFor(() -> get.result != null);
        assertEquals("账号或密码错误", JsonUtil.parseKeyAndValueToMap(get.result).get("msg"));

        // An empty value is rejected before any request is made. The toast is already there
        // without waiting, and no callback runs, so result stays null.
        params.put("email", "");
        Result empty = new Result();
        http.getData(T, "login", empty, params);
        assertEquals("参数含有空值", ShadowToast.getTextOfLatestToast());
        assertNull(empty.result);
    }

    @Test
    public void imageLoaderUtilLoadsWithTheApplicationsLoader() throws Exception {
        File file = File.createTempFile("seed", ".png");
        // A 40x30 image written by the JVM's ImageIO, so the size read back shows that the file
        // itself was decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        String uri = "file://" + file.getAbsolutePath();

        Bitmap bitmap = ImageLoaderUtil.loadImageSync(uri);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertNull(ImageLoaderUtil.loadImageSync(""));

        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderUtil.displayImage(uri, image);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void jsonUtilKeepsNestedValuesAsJsonStrings() {
        // Nested objects and arrays come back as JSON strings, numbers as their text, and a JSON
        // null as null. Unparseable input gives an empty map, and a null list input gives null.
        Map<String, String> map = JsonUtil.parseKeyAndValueToMap("{\"code\":1,\"user\":{\"id\":7},\"list\":[{\"a\":\"x\"}],\"n\":null}");
        assertEquals("1", map.get("code"));
        assertEquals("7", JsonUtil.parseKeyAndValueToMap(map.get("user")).get("id"));
        assertEquals("x", JsonUtil.parseKeyAndValueToMapList(map.get("list")).get(0).get("a"));
        assertNull(map.get("n"));
        assertTrue(JsonUtil.parseKeyAndValueToMap("not json").isEmpty());
        assertNull(JsonUtil.parseKeyAndValueToMapList(null));
        // After a round trip through parseMapToJson, the nested user value still parses back to
        // the same string.
        assertEquals(map.get("user"), JsonUtil.parseKeyAndValueToMap(JsonUtil.parseMapToJson(map)).get("user"));
    }

    @Test
    public void postToGetEncodesValuesAsUtf8() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("variety_name", "郑单 958&");
        map.put("id", "3");
        // Keys keep the LinkedHashMap's insertion order. Each of the two CJK characters becomes
        // three percent-escaped UTF-8 bytes, the space becomes + and the & becomes %26, as in form
        // encoding.
        assertEquals("variety_name=%E9%83%91%E5%8D%95+958%26&id=3", CommonUtils.postToGet(map));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CommonUtils.MD5("123456"));
    }

    @Test
    public void isOnlyLoginOpensTheLoginOnCodeMinusOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code "0" is an ordinary failure: isOnlyLogin answers true and starts nothing.
        assertTrue(CommonUtils.isOnlyLogin(activity, "{\"code\":\"0\",\"msg\":\"x\"}"));
        assertEquals(null, nextStarted(activity));

        assertFalse(CommonUtils.isOnlyLogin(activity, "{\"code\":\"-1\",\"msg\":\"x\"}"));
        Intent intent = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true means that an absent extra would fail this check, so the extra must
        // really be set to false.
        assertFalse(intent.getBooleanExtra("isOnlyLogin", true));
    }

    @Test
    public void xListViewPagesUntilNoMore() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        XListView list = new XListView(activity);
        List<String> loads = new ArrayList<>();
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                loads.add("refresh");
            }

            public void onLoadMore() {
                loads.add("more");
            }
        });
        list.setAdapter(new android.widget.ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a"}));
        list.setPullLoadEnable(true);
        // Position 2 is the footer, because the wrapping adapter puts XListView's header at 0 and
        // the single row at 1.
        android.view.View footer = list.getAdapter().getView(2, null, list);

        footer.performClick();
        // A second click while a load is still running does not call onLoadMore again, so loads
        // holds one entry.
        footer.performClick();
        assertEquals("[more]", loads.toString());
        assertEquals("正在加载...", ((android.widget.TextView) ((android.view.ViewGroup) footer).getChildAt(0)).getText().toString());
        list.stopLoadMore();
        // After setNoMore, stopLoadMore shows the no-more text and a further footer click loads
        // nothing.
        list.setNoMore(true);
        list.stopLoadMore();
        footer.performClick();
        assertEquals("[more]", loads.toString());
        assertEquals("没有更多了", ((android.widget.TextView) ((android.view.ViewGroup) footer).getChildAt(0)).getText().toString());

        // Two setRefreshing calls in a row give a single onRefresh once a second of looper time
        // has run.
        list.setRefreshing();
        list.setRefreshing();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("[more, refresh]", loads.toString());
    }
}
