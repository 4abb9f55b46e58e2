package com.dormelix.sangye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.dormelix.sangye.activity.LoginActivity;
import com.dormelix.sangye.activity.MainActivity;
import com.dormelix.sangye.activity.UpdatePasswordActivity;
import com.dormelix.sangye.app.MyApplication;
import com.dormelix.sangye.fragment.BackFragment;
import com.dormelix.sangye.fragment.MyFragment;
import com.dormelix.sangye.fragment.PackFragment;
import com.dormelix.sangye.utils.CommonUtils;
import com.dormelix.sangye.utils.SharedPreferencesUtils;
import com.dormelix.sangye.view.FloatLabel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SessionTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((FloatLabel) activity.findViewById(id)).setText(text);
    }

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> cls) {
        return fragment(main.getSupportFragmentManager(), cls);
    }

    @Test
    public void loginKeepsTheSessionAndOpensTheMainScreen() throws Exception {
        SharedPreferencesUtils.setString("email_save", ACCOUNT);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ACCOUNT, ((FloatLabel) activity.findViewById(R.id.phone)).getText());
        type(activity, R.id.password, "123456");
        click(activity.getWindow().getDecorView(), R.id.login);

        waitFor(activity::isFinishing);
        started(activity, MainActivity.class);
        assertEquals("张三", SharedPreferencesUtils.getString("enter_name", ""));
        assertEquals(CommonUtils.MD5("123456"), SharedPreferencesUtils.getString("password", ""));
        assertTrue(MyApplication.link.contains("&user_id=" + MyApplication.user_id));
    }

    @Test
    public void loginHintsAndFailures() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(activity, R.id.phone, ACCOUNT);
        click(root, R.id.login);
        waitForToast("密码不能为空");

        type(activity, R.id.password, "wrong");
        click(root, R.id.login);
        waitForToast("账号或密码错误");

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(root, R.id.login);
        waitForToast("无网络");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginOnAnotherPhoneOpensTheLoginDialog() throws Exception {
        login();
        get(T + "login?email=" + ACCOUNT + "&password=" + CommonUtils.MD5("123456") + "&uuid=other-phone");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = started(main, LoginActivity.class);
        assertFalse(intent.getBooleanExtra("isOnlyLogin", true));

        LoginActivity login = launch(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号已于另一台手机登录", text(dialog, R.id.dialog_content));
        assertEquals("重新登录", text(dialog, R.id.dialog_confirm));
        click(dialog.getWindow().getDecorView(), R.id.dialog_confirm);
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());

        LoginActivity again = launch(intent);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_cancle);
        assertTrue(again.isFinishing());
    }

    @Test
    public void mainTabsSwitchAndJoinStockShowsThePackTab() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        click(root, R.id.main_view_butt3);
        assertFalse(fragment(main, BackFragment.class).isHidden());
        assertTrue(fragment(main, PackFragment.class).isHidden());

        main.sendBroadcast(new Intent("com.dormelix.sangye.JOIN_TRUNKO_SUCCEED"));
        waitFor(() -> !fragment(main, PackFragment.class).isHidden());
        assertTrue(((RadioButton) main.findViewById(R.id.main_view_butt2)).isChecked());
        assertTrue(fragment(main, BackFragment.class).isHidden());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 修复已知问题\n2. 优化扫码出库", text(dialog, R.id.upgrade_content));
        click(dialog.getWindow().getDecorView(), R.id.upgrade_confirm);

        android.app.Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/update.apk")),
                Files.readAllBytes(new File(app.getFilesDir(), "update.apk").toPath()));
    }

    @Test
    public void myTabShowsTheUserAndLogsOut() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = fragment(main, MyFragment.class).getView();
        assertEquals("张三", text(my, R.id.name));
        click(my, R.id.update_password);
        started(main, UpdatePasswordActivity.class);

        click(my, R.id.exit_user);
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(ACCOUNT, SharedPreferencesUtils.getString("email_save", ""));
        assertEquals("", SharedPreferencesUtils.getString("user_id", ""));
    }

    @Test
    public void passwordChangeNeedsALoginWithTheNewOne() throws Exception {
        login();
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.send);
        waitForToast("原密码不能为空");
        type(activity, R.id.old_password, "nope");
        type(activity, R.id.new_password, "abcdef");
        type(activity, R.id.re_password, "abcdeg");
        click(root, R.id.send);
        waitForToast("两次输入的新密码不一致");
        type(activity, R.id.re_password, "abcdef");
        click(root, R.id.send);
        waitForToast("原密码错误");

        type(activity, R.id.old_password, "123456");
        click(root, R.id.send);
        waitFor(activity::isFinishing);
        started(activity, LoginActivity.class);
        assertEquals(ACCOUNT, SharedPreferencesUtils.getString("email_save", ""));
        assertEquals("", SharedPreferencesUtils.getString("password", ""));
        assertTrue(get(T + "login?email=" + ACCOUNT + "&password=" + CommonUtils.MD5("abcdef") + "&uuid=").contains("\"code\":\"1\""));
    }
}
