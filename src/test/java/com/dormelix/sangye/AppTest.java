package com.dormelix.sangye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.utils.SharedPreferencesUtils;
import com.dormelix.sangye.view.MultiStateView;
import com.dormelix.sangye.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.BackendStub;

/** Runs each test against a fresh backend stand-in, reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String T = "http://trace.example/syapps/";
    protected static final String A = "http://api.example/app/";
    protected static final String AS = "http://api.example/syapps/";
    protected static final String B = "http://backend.example/syapps/";
    protected static final String ACCOUNT = "13800000001";

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub(Paths.get("stubs/backend"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        // CommonUtils.isFastClick's last click would outlive the test, while the clock starts again
        java.lang.reflect.Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // XListView's refresh animations of a finished test would hold up this test's
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Points the app's requests at a port where nothing listens (true), or back at the backend (false). */
    protected void serverDown(boolean down) throws Exception {
        int port = backend.getPort();
        if (down) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Refreshes the list as a pull does. */
    protected static void refresh(View root) {
        ((XListView) root.findViewById(R.id.listview)).setRefreshing();
    }

    /** Refreshes of the list that get code 0, no network, then no server: each shows its failure and ends. */
    protected void refreshFails(View root) throws Exception {
        MultiStateView state = (MultiStateView) root.findViewById(R.id.multiStateView);
        ShadowToast.reset();
        String link = MyApplication.link;
        MyApplication.link = link.replace("password=", "password=x");
        refresh(root);
        waitForToast("账号或密码错误");
        MyApplication.link = link;
        ConnectivityManager network = (ConnectivityManager) root.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        refresh(root);
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.NETWORK_VIEW);
        shadowOf(network).setActiveNetworkInfo(connected);
        serverDown(true);
        refresh(root);
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.ERROR);
        serverDown(false);
    }

    /** GET through the proxy, as the app's requests go. */
    protected static String get(String url) throws Exception {
        StringBuilder encoded = new StringBuilder();
        for (char c : url.toCharArray()) {
            encoded.append(c < 128 ? String.valueOf(c) : java.net.URLEncoder.encode(String.valueOf(c), "UTF-8"));
        }
        try (InputStream in = new URL(encoded.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in with the data file's account and keeps the session as LoginActivity does. */
    protected static void login() throws Exception {
        String password = CommonUtils.MD5("123456");
        Map<String, String> user = JsonUtil.parseKeyAndValueToMap(JsonUtil.parseKeyAndValueToMap(
                get(T + "login?email=" + ACCOUNT + "&password=" + password + "&uuid=")).get("user"));
        MyApplication.email = user.get("mobile");
        MyApplication.password = user.get("password");
        MyApplication.user_id = user.get("id");
        MyApplication.uuid = user.get("uuid");
        MyApplication.enter_name = user.get("username");
        MyApplication.link = "?email=" + ACCOUNT + "&password=" + password + "&user_id=" + user.get("id") + "&uuid=";
        for (String key : new String[]{"email", "password", "user_id", "uuid", "enter_name"}) {
            SharedPreferencesUtils.setString(key, user.get(key.equals("email") ? "mobile" : key.equals("enter_name") ? "username" : key));
        }
    }

    /** A session call; answers the parsed JSON. */
    protected static Map<String, String> call(String baseAndAction, String params) throws Exception {
        return JsonUtil.parseKeyAndValueToMap(get(baseAndAction + MyApplication.link + "&" + params));
    }

    /** A variety and a label of n units with that prefix; answers the label's JSON (first of its list). */
    protected static Map<String, String> label(String variety, String prefix, int n) throws Exception {
        call(A + "variety_save", "variety_name=" + variety + "&crop_variety=c&seed_class=s&shelf_life=12");
        String varietyId = JsonUtil.parseKeyAndValueToMapList(call(A + "getSeedVaritailList", "").get("list")).get(0).get("id");
        call(A + "qrcode_save", "seed_variety=" + varietyId + "&prefix_no=" + prefix + "&pack_nums=" + n + "&production_name=p&explain=e");
        return JsonUtil.parseKeyAndValueToMapList(call(T + "qrcode_list", "id=0&pagesize=1").get("list")).get(0);
    }

    /** A product in stock: a label with codes made and joined to stock; answers its JSON. */
    protected static Map<String, String> product(String prefix, int n) throws Exception {
        String id = label("郑单958", prefix, n).get("id");
        call(T + "qrcode_genrate", "id=" + id);
        call(T + "join_trunko", "id=" + id);
        return JsonUtil.parseKeyAndValueToMapList(call(T + "product_list", "id=0&pagesize=1").get("list")).get(0);
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(android.app.Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's own rows (without XListView's header and footer). */
    protected static android.widget.Adapter rows(View root) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) root.findViewById(R.id.listview)).getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static View row(View root, int position) {
        return rows(root).getView(position, null, (android.view.ViewGroup) root.findViewById(R.id.listview));
    }

    /** The fragment of that class among the manager's fragments. */
    @SuppressWarnings("unchecked")
    protected static <F extends android.support.v4.app.Fragment> F fragment(android.support.v4.app.FragmentManager manager, Class<F> cls) {
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity of that class that the activity started, past any others (permission requests). */
    protected static Intent started(Activity activity, Class<?> cls) {
        for (Intent intent; (intent = nextStarted(activity)) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
    }
}
