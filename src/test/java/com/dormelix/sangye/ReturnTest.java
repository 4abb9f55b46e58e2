/*
 * Covers shipping and returning stock: a product's batch list, a batch's unit list, the single and
 * whole-batch return screen, and the returns tab. shipped() seeds a 4-unit product and ships three
 * of its units in one batch, so every test starts from known counts. Returns are made either
 * through the screens or directly with productretun, and the results are read back from
 * batch_list's return_nums. Screens are built straight from intents carrying the extras the app
 * itself passes, and scan results are fed in through ScanControlService or receiveResult.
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
import android.webkit.WebView;
import android.widget.EditText;

import com.dormelix.sangye.activity.MainActivity;
import com.dormelix.sangye.activity.OutPutDetailActivity;
import com.dormelix.sangye.activity.ProductDetailsActivity;
import com.dormelix.sangye.activity.ReturnProcudtActivity;
import com.dormelix.sangye.activity.WebViewActivity;
import com.dormelix.sangye.fragment.BackFragment;
import com.dormelix.sangye.utils.JsonUtil;
import com.dormelix.sangye.view.SerializableMap;
import com.zxing.android.CaptureActivity;
import com.zxing.android.service.ScanControlService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ReturnTest extends AppTest {

    /**
     * The batch number of the shipment made by shipped(). It reappears in the unit header, in
     * return requests and in intents.
     */
    private static final String BATCH = "00000008001";

    /** Product 00000008 of 4 units, units 0001 to 0003 shipped in BATCH; answers the product's id. */
    private static String shipped() throws Exception {
        String id = product("00000008", 4).get("id");
        // Unit codes are the 8-digit prefix plus a 4-digit unit number, so this ships units 0001
        // to 0003 of the product.
        call(AS + "productout", "main_id=" + id + "&batch_no=" + BATCH + "&logistics=顺丰&sales_info=门店"
                + "&start_unit_code=000000080001&end_unit_code=000000080003");
        return id;
    }

    /**
     * Answers the first batch of the product; each test ships only one, so this is always BATCH.
     */
    private static Map<String, String> batch(String id) throws Exception {
        return JsonUtil.parseKeyAndValueToMapList(call(T + "batch_list", "main_id=" + id + "&id=0&pagesize=10").get("batch_list")).get(0);
    }

    /**
     * ReturnProcudtActivity reads its batch from a SerializableMap in the data extra, the same
     * extra that OutPutDetailActivity puts on its return intent.
     */
    private static ReturnProcudtActivity returnScreen(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnProcudtActivity.class)
                .putExtra("data", new SerializableMap<>(batch(id)));
        return Robolectric.buildActivity(ReturnProcudtActivity.class, intent).setup().get();
    }

    /**
     * Checks the text of the latest dialog, then confirms it, and expects the dialog to close.
     */
    private static void confirm(String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(content, text(dialog, R.id.dialog_content));
        click(dialog.getWindow().getDecorView(), R.id.dialog_confirm);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void batchesOfAProductOpenUnitsAndReturns() throws Exception {
        login();
        String id = shipped();
        // One unit is returned directly before the screen opens, so the batch row shows 3 shipped
        // and 1 returned.
        call(B + "productretun", "main_id=" + id + "&batch_no=" + BATCH + "&unit_iden_code=000000080001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutPutDetailActivity.class).putExtra("batchId", id);
        OutPutDetailActivity activity = Robolectric.buildActivity(OutPutDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> rows(root).getCount() == 1);
        assertEquals("郑单958", text(activity, R.id.tv_name));
        assertEquals("2", text(activity, R.id.tv_num));
        assertEquals("3", text(row(root, 0), R.id.tv_ma_num));
        assertEquals("1", text(row(root, 0), R.id.tv_back_num));

        // The row's buttons start ProductDetailsActivity with batch_no and main_id, and
        // ReturnProcudtActivity with the batch row as data.
        row(root, 0).findViewById(R.id.tv_product_detail).performClick();
        Intent units = started(activity, ProductDetailsActivity.class);
        assertEquals(BATCH, units.getStringExtra("batch_no"));
        assertEquals(id, units.getStringExtra("main_id"));
        row(root, 0).findViewById(R.id.tv_back).performClick();
        SerializableMap<?, ?> data = (SerializableMap<?, ?>) started(activity, ReturnProcudtActivity.class).getSerializableExtra("data");
        assertEquals(BATCH, data.getMap().get("batch_no"));

        // A second return on the backend shows only after the RECEIVER_OUP_DETAILS broadcast makes
        // the screen reload.
        call(B + "productretun", "main_id=" + id + "&batch_no=" + BATCH + "&unit_iden_code=000000080002");
        activity.sendBroadcast(new Intent("RECEIVER_OUP_DETAILS"));
        waitFor(() -> "2".equals(text(row(root, 0), R.id.tv_back_num)));
    }

    @Test
    public void unitsOfABatchShowTheTraceAndReturnOnce() throws Exception {
        login();
        String id = shipped();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("main_id", id).putExtra("batch_no", BATCH);
        ProductDetailsActivity activity = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Three shipped units are listed with the highest unit code first.
        waitFor(() -> rows(root).getCount() == 3);
        assertEquals(BATCH, text(activity, R.id.tv_picihao));
        assertEquals("000000080003", text(row(root, 0), R.id.tv_shibeima));
        assertEquals("顺丰", text(row(root, 0), R.id.tv_wuliu_info));

        // The see button opens WebViewActivity on the trace page for that row's unit code.
        row(root, 0).findViewById(R.id.tv_see).performClick();
        WebViewActivity web = launch(started(activity, WebViewActivity.class));
        assertEquals(T + "trace?unit_iden_code=000000080003",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Returning a unit asks for confirmation and then marks its button. A second press only
        // shows a toast, so the backend counts one return.
        row(root, 0).findViewById(R.id.tv_go_back).performClick();
        confirm("确定退回该产品？");
        waitFor(() -> "已退回".equals(text(row(root, 0), R.id.tv_go_back)));
        row(root, 0).findViewById(R.id.tv_go_back).performClick();
        waitForToast("产品已经退回过了...");
        assertEquals("1", batch(id).get("return_nums"));
    }

    @Test
    public void singleReturnSendsTheScannedCodes() throws Exception {
        login();
        String id = shipped();
        ReturnProcudtActivity activity = returnScreen(id);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.send);
        waitForToast("退回识别码不能为空");

        click(root, R.id.tv_saoone);
        // Single-scan mode passes type 0 to CaptureActivity.
        Intent scan = started(activity, CaptureActivity.class);
        assertEquals(0, scan.getIntExtra("type", -1));
        // setData answers 0 for a new code and 1 for a repeat, and a repeat is not added again.
        assertEquals(0, ScanControlService.getService().setData("000000080001"));
        assertEquals(1, ScanControlService.getService().setData("000000080001"));
        assertEquals(0, ScanControlService.getService().setData("000000080003"));
        // Each accepted code is followed by a semicolon, and the count shows the two codes.
        assertEquals("000000080001;000000080003;", text(activity, R.id.tv_code));
        assertEquals("2", text(activity, R.id.tv_return_num));

        click(root, R.id.send);
        confirm("确定退回扫描产品？");
        waitFor(activity::isFinishing);
        // Sending returns both scanned units, so return_nums becomes 2.
        assertEquals("2", batch(id).get("return_nums"));
    }

    @Test
    public void wholeBatchReturnSendsTheRange() throws Exception {
        login();
        String id = shipped();
        ReturnProcudtActivity activity = returnScreen(id);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.rb_two);
        // The second radio button shows the start and end code fields, and both must be filled
        // before a send.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_returntwo).getVisibility());
        click(root, R.id.send);
        waitForToast("开始编码不能为空");
        ((EditText) activity.findViewById(R.id.tv_start_code)).setText("000000080002");
        click(root, R.id.send);
        waitForToast("结束编码不能为空");

        click(root, R.id.tv_saotwo);
        Intent scan = started(activity, CaptureActivity.class);
        // Range scanning uses type 1 and answers a JSON array. Its first code replaces the typed
        // start code.
        assertEquals(1, scan.getIntExtra("type", -1));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("data", "[\"000000080001\",\"000000080003\"]"));
        assertEquals("000000080001", text(activity, R.id.tv_start_code));
        click(root, R.id.send);
        confirm("确定退回扫描产品？");
        waitFor(activity::isFinishing);
        // The returned range covers units 0001 to 0003, so all three shipped units count as
        // returned.
        assertEquals("3", batch(id).get("return_nums"));
    }

    @Test
    public void returnsTabListsReturnedUnitsAndRefreshes() throws Exception {
        login();
        String id = shipped();
        // One unit is returned before MainActivity exists, so the returns tab shows it on its
        // first load.
        call(B + "productretun", "main_id=" + id + "&batch_no=" + BATCH + "&unit_iden_code=000000080002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View back = fragment(main.getSupportFragmentManager(), BackFragment.class).getView();
        waitFor(() -> rows(back).getCount() == 1);
        assertEquals("000000080002", text(row(back, 0), R.id.tv_shibiema));
        assertEquals(BATCH, text(row(back, 0), R.id.tv_picihao));

        call(B + "productretun", "main_id=" + id + "&batch_no=" + BATCH + "&unit_iden_code=000000080003");
        // A later return shows only after the onRefresh broadcast, and the newest return comes
        // first.
        main.sendBroadcast(new Intent("com.dormelix.sangye.onRefresh"));
        waitFor(() -> rows(back).getCount() == 2);
        assertTrue(text(row(back, 0), R.id.tv_shibiema).endsWith("0003"));
    }

    @Test
    public void failedRefreshesLeaveBatchesAndUnitsToRefreshAgain() throws Exception {
        login();
        String id = shipped();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutPutDetailActivity.class).putExtra("batchId", id);
        View batches = Robolectric.buildActivity(OutPutDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("main_id", id).putExtra("batch_no", BATCH);
        View units = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get().getWindow().getDecorView();
        waitFor(() -> rows(batches).getCount() == 1 && rows(units).getCount() == 3);
        // Both screens go through the three failures that refreshFails drives, one screen after
        // the other.
        refreshFails(batches);
        refreshFails(units);

        call(B + "productretun", "main_id=" + id + "&batch_no=" + BATCH + "&unit_iden_code=000000080002");
        refresh(batches);
        refresh(units);
        // After the failures a refresh still fetches. The batch row's return count becomes 1, and
        // unit 0002, row 1 because the highest code comes first, shows as returned.
        waitFor(() -> "1".equals(text(row(batches, 0), R.id.tv_back_num)) && "已退回".equals(text(row(units, 1), R.id.tv_go_back)));
    }
}
