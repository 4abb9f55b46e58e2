package com.dormelix.sangye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.dormelix.sangye.activity.MainActivity;
import com.dormelix.sangye.activity.OutPutDetailActivity;
import com.dormelix.sangye.activity.OutputDataActivity;
import com.dormelix.sangye.activity.OutputWayActivity;
import com.dormelix.sangye.fragment.PackFragment;
import com.dormelix.sangye.utils.JsonUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.android.CaptureActivity;
import com.zxing.android.service.ScanControlService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class StockOutTest extends AppTest {

    private static String stock(String prefix) throws Exception {
        for (Map<String, String> p : JsonUtil.parseKeyAndValueToMapList(call(T + "product_list", "id=0&pagesize=10").get("list"))) {
            if (prefix.equals(p.get("prefix_no"))) {
                return p.get("stock_nums");
            }
        }
        throw new AssertionError(prefix);
    }

    private static OutputWayActivity outputWay(Map<String, String> product) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutputWayActivity.class)
                .putExtra("data", JsonUtil.parseMapToJson(product)).putExtra("logistics", "顺丰 SF01")
                .putExtra("salesInfo", "").putExtra("bathSeq", "B001");
        return Robolectric.buildActivity(OutputWayActivity.class, intent).setup().get();
    }

    private static void way(OutputWayActivity activity, int position) {
        click(activity.getWindow().getDecorView(), R.id.select_way);
        ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(ways).populateItems();
        ways.performItemClick(ways.getChildAt(position), position, position);
    }

    private static void send(Activity activity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        click(activity.getWindow().getDecorView(), R.id.send);
    }

    /** A camera frame (NV21) that shows the code as a QR code. */
    private static byte[] frame(Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return nv21;
    }

    private static Camera camera(CaptureActivity capture) throws Exception {
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(capture);
    }

    @Test
    public void packTabListsProductsWithTheirStock() throws Exception {
        login();
        Map<String, String> sold = product("00000001", 2);
        call(AS + "productbatchdelivery", "main_id=" + sold.get("id") + "&batch_no=B1&logistics=l");
        String id = product("00000002", 3).get("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pack = fragment(main.getSupportFragmentManager(), PackFragment.class).getView();
        waitFor(() -> rows(pack).getCount() == 2);

        assertEquals("3", text(row(pack, 0), R.id.tv_store));
        row(pack, 0).findViewById(R.id.output).performClick();
        Intent data = started(main, OutputDataActivity.class);
        assertEquals(id, JsonUtil.parseKeyAndValueToMap(data.getStringExtra("data")).get("id"));
        row(pack, 0).findViewById(R.id.output_detail).performClick();
        assertEquals(id, started(main, OutPutDetailActivity.class).getStringExtra("batchId"));

        View done = row(pack, 1).findViewById(R.id.output);
        assertEquals("出库完成", ((android.widget.TextView) done).getText().toString());
        done.performClick();
        waitForToast("已经全部出库");

        call(AS + "productout", "main_id=" + id + "&batch_no=B2&logistics=l&out_nums=1&unit_code=000000020001");
        main.sendBroadcast(new Intent("com.dormelix.sangye.onRefresh"));
        waitFor(() -> "2".equals(text(row(pack, 0), R.id.tv_store)));
    }

    @Test
    public void stockOutDataFillsTheBatchNumberAndGoesOn() throws Exception {
        login();
        Map<String, String> product = product("00000005", 3);
        call(AS + "productbatchdelivery", "main_id=" + product.get("id") + "&batch_no=00000005001&logistics=l");
        call(B + "productretun", "main_id=" + product.get("id") + "&batch_no=00000005001&unit_iden_code=000000050001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutputDataActivity.class)
                .putExtra("data", JsonUtil.parseMapToJson(product));
        OutputDataActivity activity = Robolectric.buildActivity(OutputDataActivity.class, intent).setup().get();
        assertEquals("郑单958", text(activity, R.id.name));
        waitFor(() -> "00000005002".equals(text(activity, R.id.bath_seq)));

        View root = activity.getWindow().getDecorView();
        click(root, R.id.next);
        waitForToast("物流信息不能为空");
        ((android.widget.EditText) activity.findViewById(R.id.logistics)).setText("顺丰 SF01");
        ((android.widget.EditText) activity.findViewById(R.id.bath_seq)).setText("");
        click(root, R.id.next);
        waitForToast("批次号不能为空");
        ((android.widget.EditText) activity.findViewById(R.id.bath_seq)).setText("B9");
        click(root, R.id.next);
        Intent way = started(activity, OutputWayActivity.class);
        assertEquals("B9", way.getStringExtra("bathSeq"));
        assertEquals("顺丰 SF01", way.getStringExtra("logistics"));

        click(root, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneByOneShipsEachNewScannedCode() throws Exception {
        login();
        OutputWayActivity activity = outputWay(product("00000003", 3));
        click(activity.getWindow().getDecorView(), R.id.start_scan);
        Intent scan = started(activity, CaptureActivity.class);
        assertEquals(0, scan.getIntExtra("type", -1));
        assertEquals("0", scan.getStringExtra("size"));

        assertEquals(0, ScanControlService.getService().setData("000000030002"));
        waitFor(() -> "1".equals(text(activity, R.id.scan_size)));
        assertEquals("000000030002", rows(activity.getWindow().getDecorView()).getItem(0));
        assertEquals(1, ScanControlService.getService().setData("000000030002"));
        assertEquals("2", stock("00000003"));
    }

    @Test
    public void rangeShipsFromTheStartToTheEndCode() throws Exception {
        login();
        OutputWayActivity activity = outputWay(product("00000004", 5));
        way(activity, 1);
        send(activity);
        waitForToast("开始编码不能为空");

        click(activity.getWindow().getDecorView(), R.id.start_scan);
        Intent scan = started(activity, CaptureActivity.class);
        assertEquals(1, scan.getIntExtra("type", -1));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("data", "[\"000000040002\",\"000000040004\"]"));
        assertEquals("000000040004", text(activity, R.id.end_code));
        send(activity);
        waitForToast("提交成功");
        started(activity, MainActivity.class);
        assertEquals("2", stock("00000004"));
    }

    @Test
    public void wholeBatchNeedsTheBatchNumberTwice() throws Exception {
        login();
        OutputWayActivity activity = outputWay(product("00000006", 4));
        way(activity, 2);
        send(activity);
        waitForToast("两个批次号不相符");
        ((android.widget.EditText) activity.findViewById(R.id.bath_seq_affirm)).setText("B001");
        send(activity);
        waitForToast("提交成功");
        started(activity, MainActivity.class);
        assertEquals("com.dormelix.sangye.onRefresh",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals("0", stock("00000006"));
    }

    @Test
    public void scannerReadsQrCodesFromTheCamera() throws Exception {
        login();
        OutputWayActivity way = outputWay(product("00000007", 3));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(way.getWindow().getDecorView(), R.id.start_scan);
        CaptureActivity capture = launch(started(way, CaptureActivity.class));
        Camera camera = camera(capture);

        shadowOf(camera).invokePreviewCallback(frame(camera, "000000070001"));
        waitFor(() -> text(capture, R.id.scan_count).endsWith("1"));
        shadowOf(camera).invokePreviewCallback(frame(camera, "000000070003"));
        waitFor(() -> text(capture, R.id.scan_count).endsWith("2"));
        shadowOf(camera).invokePreviewCallback(frame(camera, "000000070001"));
        assertEquals("000000070001 已扫描过", text(capture, R.id.scan_result));
        assertEquals("1", stock("00000007"));

        Intent range = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 1);
        CaptureActivity ends = Robolectric.buildActivity(CaptureActivity.class, range).setup().get();
        shadowOf(camera(ends)).invokePreviewCallback(frame(camera(ends), "000000070002"));
        shadowOf(camera(ends)).invokePreviewCallback(frame(camera(ends), "000000070003"));
        assertTrue(ends.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ends).getResultCode());
        assertEquals("[\"000000070002\",\"000000070003\"]", shadowOf(ends).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void failedRefreshesLeaveThePackListToRefreshAgain() throws Exception {
        login();
        String id = product("00000009", 3).get("id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pack = fragment(main.getSupportFragmentManager(), PackFragment.class).getView();
        waitFor(() -> rows(pack).getCount() == 1);
        refreshFails(pack);

        call(AS + "productout", "main_id=" + id + "&batch_no=B1&logistics=l&out_nums=1&unit_code=000000090001");
        refresh(pack);
        waitFor(() -> "2".equals(text(row(pack, 0), R.id.tv_store)));
    }

    @Test
    public void failedSubmissionEndsItsProgressAndSaysSo() throws Exception {
        login();
        OutputWayActivity activity = outputWay(product("00000010", 2));
        way(activity, 2);
        ((android.widget.EditText) activity.findViewById(R.id.bath_seq_affirm)).setText("B001");
        serverDown(true);
        send(activity);
        waitForToast("提交失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
