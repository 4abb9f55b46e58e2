/*
 * Drives the label tab of MainActivity and the AddActivity and AddCodeActivity screens against the
 * test backend after login() has stored a session. Data is seeded with the inherited call, label
 * and product helpers. Each test then waits for the fragments' lists to reload and checks both the
 * rows shown and the backend's own qrcode_list. The tab holds NoLabelFragment and
 * AlreadyLabelFragment as child fragments. Generating codes moves a label from the first to the
 * second, and joining stock moves it on to PackFragment.
 */
package com.dormelix.sangye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormelix.sangye.activity.AddActivity;
import com.dormelix.sangye.activity.AddCodeActivity;
import com.dormelix.sangye.activity.MainActivity;
import com.dormelix.sangye.fragment.AlreadyLabelFragment;
import com.dormelix.sangye.fragment.LabelFragment;
import com.dormelix.sangye.fragment.NoLabelFragment;
import com.dormelix.sangye.fragment.PackFragment;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.FloatLabel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class LabelTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((FloatLabel) activity.findViewById(id)).setText(text);
    }

    /**
     * The shadow clock moves on 3 seconds before each send, so several sends within one test are
     * each handled as a fresh click rather than dropped as too fast.
     */
    private static void send(Activity activity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        click(activity.getWindow().getDecorView(), R.id.send);
    }

    /**
     * Reads labels straight from the backend, with status 0 for labels that have no codes yet. A
     * page size of 50 covers every label these tests create.
     */
    private static List<Map<String, String>> labels(String status) throws Exception {
        return JsonUtil.parseKeyAndValueToMapList(call(T + "qrcode_list", "id=0&pagesize=50&status=" + status).get("list"));
    }

    private static LabelFragment labelTab(MainActivity main) {
        return fragment(main.getSupportFragmentManager(), LabelFragment.class);
    }

    @Test
    public void labelTabSwitchesBetweenTheTwoLists() throws Exception {
        // login() must run before MainActivity is built, so that the fragments' first requests
        // already carry the session in MyApplication.link.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelFragment tab = labelTab(main);
        ViewGroup segments = (ViewGroup) tab.getView().findViewById(R.id.segment_control);
        NoLabelFragment no = fragment(tab.getChildFragmentManager(), NoLabelFragment.class);
        AlreadyLabelFragment already = fragment(tab.getChildFragmentManager(), AlreadyLabelFragment.class);
        // The unlabelled list shows first and the labelled one starts hidden.
        assertTrue(already.isHidden());

        // Child 1 of the segment control selects the labelled list. waitFor gives the fragment
        // transaction time to commit.
        segments.getChildAt(1).performClick();
        waitFor(() -> no.isHidden() && !already.isHidden());
        assertTrue(segments.getChildAt(1).isSelected());

        // These two broadcasts switch the tab: an added label goes back to the unlabelled list,
        // and a made QR code goes to the labelled list.
        main.sendBroadcast(new Intent("com.dormelix.sangye.ADD_LABEL_SUCCEED"));
        waitFor(() -> !no.isHidden() && already.isHidden());
        assertTrue(segments.getChildAt(0).isSelected());
        main.sendBroadcast(new Intent("com.dormelix.sangye.CREATE_QR_SUCCEED"));
        waitFor(() -> no.isHidden() && !already.isHidden());

        click(tab.getView(), R.id.add);
        started(main, AddActivity.class);
    }

    @Test
    public void addLabelPicksAVarietyAndSaves() throws Exception {
        login();
        // Exactly one variety exists in the backend, so the selection dialog has one row to pick.
        call(A + "variety_save", "variety_name=郑单958&crop_variety=玉米&seed_class=杂交种&shelf_life=12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = fragment(labelTab(main).getChildFragmentManager(), NoLabelFragment.class).getView();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // AddActivity fills text_two, the prefix, from its own request, so the test waits for it
        // before sending.
        waitFor(() -> !((FloatLabel) add.findViewById(R.id.text_two)).getText().isEmpty());
        assertEquals("添加二维码标签", text(add, R.id.top_title));
        // Sends are checked field by field. With no variety, the error is about the variety name;
        // once a variety is picked, the error is about the label count.
        send(add);
        waitForToast("品种名称不能为空");

        click(add.getWindow().getDecorView(), R.id.select);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView varieties = (ListView) dialog.findViewById(R.id.listview);
        // populateItems lays out the dialog's rows so that child 0 exists to click.
        shadowOf(varieties).populateItems();
        varieties.performItemClick(varieties.getChildAt(0), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals("郑单958", ((FloatLabel) add.findViewById(R.id.text_one)).getText());
        send(add);
        waitForToast("标签数量不能为空");

        type(add, R.id.text_three, "3");
        type(add, R.id.text_four, "山东种业");
        type(add, R.id.text_five, "春播");
        send(add);
        // A successful save finishes AddActivity. The new label then heads status 0 with the typed
        // count and maker, and the list in the already-built MainActivity reloads to one row.
        waitFor(add::isFinishing);
        Map<String, String> label = labels("0").get(0);
        assertEquals("3", label.get("pack_nums"));
        assertEquals("山东种业", label.get("production_name"));
        assertEquals(((FloatLabel) add.findViewById(R.id.text_two)).getText(), label.get("prefix_no"));
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("山东种业", text(row(list, 0), R.id.tv_qiyename));
    }

    @Test
    public void editLabelFromTheUnlabelledListSendsItsId() throws Exception {
        login();
        // label() creates the variety and a 2-unit label with prefix 00000077 directly through the
        // backend.
        String id = label("郑单958", "00000077", 2).get("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = fragment(labelTab(main).getChildFragmentManager(), NoLabelFragment.class).getView();
        waitFor(() -> rows(list).getCount() == 1);
        // The row's modify button starts AddActivity for this label. launch builds it from that
        // intent, which gives the edit title and a prefilled prefix.
        row(list, 0).findViewById(R.id.tv_modify_info).performClick();

        AddActivity edit = launch(started(main, AddActivity.class));
        assertEquals("修改二维码标签", text(edit, R.id.top_title));
        assertEquals("00000077", ((FloatLabel) edit.findViewById(R.id.text_two)).getText());
        type(edit, R.id.text_three, "5");
        send(edit);
        waitFor(edit::isFinishing);
        assertEquals(1, labels("0").size());
        // Editing changes the label in place: there is still one label, with the same id and a
        // pack count of 5.
        assertEquals(id, labels("0").get(0).get("id"));
        assertEquals("5", labels("0").get(0).get("pack_nums"));
    }

    @Test
    public void addVarietyReloadsTheVarietyList() throws Exception {
        login();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        click(add.getWindow().getDecorView(), R.id.add_code);
        // The same intent is handed back to receiveResult later, so the result matches this
        // request.
        Intent intent = started(add, AddCodeActivity.class);

        AddCodeActivity code = launch(intent);
        // Each send reports the first empty required field: the name at first, then the seed class
        // once name and crop are set.
        send(code);
        waitForToast("品种名称不能为空");
        type(code, R.id.fl_pinzhong, "济麦22");
        type(code, R.id.fl_zuowu, "小麦");
        send(code);
        waitForToast("种子类别不能为空");
        type(code, R.id.fl_zhongzi_type, "常规种");
        type(code, R.id.fl_baoziqi, "12个月");
        send(code);
        waitFor(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        // Delivering RESULT_OK makes AddActivity reload its varieties, so the dialog lists the new
        // one.
        shadowOf(add).receiveResult(intent, Activity.RESULT_OK, shadowOf(code).getResultIntent());
        click(add.getWindow().getDecorView(), R.id.select);
        ListView varieties = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitFor(() -> varieties.getAdapter().getCount() == 1);
        assertEquals("济麦22", ((Map<?, ?>) varieties.getAdapter().getItem(0)).get("variety_name"));
    }

    @Test
    public void unlabelledListPagesAndMakesCodes() throws Exception {
        login();
        // Eleven labels with prefixes 00000001 to 00000011, one more than the ten rows on a first
        // page.
        for (int i = 1; i <= 11; i++) {
            label("郑单958", String.format("%08d", i), 2);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelFragment tab = labelTab(main);
        View list = fragment(tab.getChildFragmentManager(), NoLabelFragment.class).getView();
        waitFor(() -> rows(list).getCount() == 10);
        // Newest first: the last label created heads the list.
        assertEquals("00000011", text(row(list, 0), R.id.tv_shibiema));

        ListView listView = (ListView) list.findViewById(R.id.listview);
        // The footer is the last item of the wrapping adapter. Clicking it fetches the eleventh
        // label, after which the footer shows the no-more text.
        View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
        footer.performClick();
        waitFor(() -> rows(list).getCount() == 11);
        assertEquals("没有更多了", ((android.widget.TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString());

        // Making codes for the top row takes it off this list, back to ten rows, and puts it on
        // the labelled list.
        row(list, 0).findViewById(R.id.tv_make_ma).performClick();
        waitFor(() -> rows(list).getCount() == 10);
        View already = fragment(tab.getChildFragmentManager(), AlreadyLabelFragment.class).getView();
        waitFor(() -> rows(already).getCount() == 1);
        assertEquals("00000011", text(row(already, 0), R.id.tv_shibiema));
    }

    @Test
    public void joiningStockShowsTheProductOnThePackTab() throws Exception {
        login();
        // A label whose codes are already generated starts on the labelled list.
        call(T + "qrcode_genrate", "id=" + label("郑单958", "00000042", 4).get("id"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View already = fragment(labelTab(main).getChildFragmentManager(), AlreadyLabelFragment.class).getView();
        waitFor(() -> rows(already).getCount() == 1);

        // Joining stock removes the row and switches MainActivity to the pack tab. There the
        // product row shows the label's 4 units as stock.
        row(already, 0).findViewById(R.id.tv_join).performClick();
        waitFor(() -> rows(already).getCount() == 0);
        PackFragment pack = fragment(main.getSupportFragmentManager(), PackFragment.class);
        waitFor(() -> !pack.isHidden() && rows(pack.getView()).getCount() == 1);
        assertEquals("4", text(row(pack.getView(), 0), R.id.tv_store));
    }

    @Test
    public void failedRefreshesLeaveTheLabelListsToRefreshAgain() throws Exception {
        login();
        String id = label("郑单958", "00000031", 2).get("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LabelFragment tab = labelTab(main);
        View no = fragment(tab.getChildFragmentManager(), NoLabelFragment.class).getView();
        View already = fragment(tab.getChildFragmentManager(), AlreadyLabelFragment.class).getView();
        waitFor(() -> rows(no).getCount() == 1);
        // Each list goes through a code-0 answer, then no network, then a refused connection.
        refreshFails(no);
        refreshFails(already);

        // Generating the codes on the backend and refreshing both lists moves the row across,
        // which shows that refreshes still fetch after the failures.
        call(T + "qrcode_genrate", "id=" + id);
        refresh(no);
        refresh(already);
        waitFor(() -> rows(no).getCount() == 0 && rows(already).getCount() == 1);
    }
}
