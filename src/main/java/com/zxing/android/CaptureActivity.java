/*
 * Reads codes from the camera preview. Each frame goes to the zxing reader, and a newly read code
 * is handled according to the intent's type extra. For type 0, each code goes to the shared
 * ScanControlService, which reports back through the registered callback with a count and a JSON
 * reply. For type 1, the first two codes are returned as a JSON array. The camera is opened in
 * onResume once permission is held and released in onPause. The preview starts only when both the
 * camera and the surface holder exist.
 */
package com.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dormelix.sangye.R;
import com.dormelix.sangye.utils.JsonUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.android.service.ScanControlService;

import java.util.ArrayList;
import java.util.Map;

/**
 * 扫码界面：相机预览的每一帧用 zxing 解码。
 * type 0：每个码交给 ScanControlService，结果经 registerCallback 回来后显示数量；
 * type 1：第一个码为开始编码，第二个为结束编码，以 RESULT_OK 返回 ["开始","结束"]。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private static final int REQUEST_CAMERA = 124;

    private Camera camera;
    private SurfaceHolder holder;
    private TextView resultText;
    private TextView countText;
    private int type;
    /**
     * Compared with each newly decoded code. Scanning A, then B, then A again handles A twice, but
     * A held in view is handled once.
     */
    private String lastCode;
    private ArrayList<String> codes = new ArrayList<>();
    private MultiFormatReader reader = new MultiFormatReader();
    private ScanControlService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        resultText = (TextView) findViewById(R.id.scan_result);
        countText = (TextView) findViewById(R.id.scan_count);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

        // A missing extra means type 0; any value other than 0 takes the two-code path.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            countText.setText("已扫描：" + getIntent().getStringExtra("size"));
            resultText.setText("请扫描产品二维码");
        } else {
            resultText.setText("请扫描开始编码");
        }
        mService = ScanControlService.getService();
        // A reply with code "1" updates the count with the size given; any other reply shows its
        // msg field in the result line.
        mService.registerCallback(new ScanControlService.BackListenter() {
            @Override
            public void back(int size, String json) {
                Map<String, String> map = JsonUtil.parseKeyAndValueToMap(json);
                if ("1".equals(map.get("code"))) {
                    countText.setText("已扫描：" + size);
                } else {
                    resultText.setText(map.get("msg"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission, the camera is opened from the permission result instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared first, so no frame reaches onPreviewFrame while the camera
            // is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the service a null callback in place of this activity's one.
        mService.registerCallback(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
                // Without the camera the screen has nothing to do, so it closes.
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openCamera() {
        // openCamera can be reached from both onResume and the permission result; this check stops
        // a second open.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            resultText.setText("无法打开相机");
            return;
        }
        camera.setPreviewCallback(this);
        // If the surface is not created yet, this returns early and surfaceCreated starts the
        // preview later, so either order works.
        startPreview();
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            resultText.setText("无法打开相机");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a holder, startPreview returns early until a new surface is created.
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the scan area; the source reads the luminance plane at the camera's
        // preview size.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String code;
        try {
            code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // Frames with no readable code are skipped without any message.
            return;
        } finally {
            // Runs whether decoding succeeds or fails, so no reader state carries into the next
            // frame.
            reader.reset();
        }
        // 同一个码停留在画面里时只处理一次
        if (code.equals(lastCode)) {
            return;
        }
        lastCode = code;
        handleCode(code);
    }

    private void handleCode(String code) {
        if (type == 0) {
            // A return value of 1 is shown as an already-scanned code; any other value shows the
            // code itself.
            if (mService.setData(code) == 1) {
                resultText.setText(code + " 已扫描过");
            } else {
                resultText.setText(code);
            }
            return;
        }
        // Example: first code A is stored and the prompt asks for the end code. Second code B
        // makes the list [A, B], which is returned as JSON in the data extra, and the activity
        // finishes.
        codes.add(code);
        if (codes.size() == 1) {
            resultText.setText("开始编码：" + code + "\n请扫描结束编码");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", JSON.toJSONString(codes));
        setResult(RESULT_OK, intent);
        finish();
    }
}
