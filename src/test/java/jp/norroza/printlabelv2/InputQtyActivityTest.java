package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.awaitFinish;
import static jp.norroza.printlabelv2.Screens.back;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.charset.Charset;

//##################################################################
//
// 数量入力と印刷(ジョブ7)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSbplPrinter.class)
public class InputQtyActivityTest {

    private static final String[] BT_PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    @Before
    public void setUp() {
        ShadowSbplPrinter.reset();
    }

    // SBPL のラベルが Shift_JIS でプリンタに届き、残り回数が 100 から 99 になる。
    // 次のラベルも同じ実行の中でプリンタに届き、98 になる。
    @Test
    public void printsLabelAndCountsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BT_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        InputQtyActivity qty = openQty();
        assertEquals("残り 100回", text(qty, R.id.textView1304));
        print(qty, "12");

        String label = new String(ShadowSbplPrinter.received(), Charset.forName("Shift_JIS"));
        assertTrue(label.startsWith("\u0002\u001bA"));
        assertTrue(label.contains("品番:A001\u001b"));
        assertTrue(label.contains("品名:ボルト\u001b"));
        assertTrue(label.contains("数量:12\u001b"));
        assertTrue(label.contains("DN2,12\u001bQ1\u001bZ\u0003"));
        assertTrue(qty.isFinishing());

        InputQtyActivity nextQty = openQty();
        assertEquals("残り 99回", text(nextQty, R.id.textView1304));
        ShadowSbplPrinter.reset();
        print(nextQty, "3");
        assertTrue(new String(ShadowSbplPrinter.received(), Charset.forName("Shift_JIS")).contains("数量:3\u001b"));
        assertEquals("残り 98回", text(openQty(), R.id.textView1304));
    }

    // 権限を求め、許されたら Bluetooth を有効にしてもらって印刷する
    @Test
    public void asksPermissionsAndBluetoothThenPrints() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SendPrintDataActivity send = open(SendPrintDataActivity.class, printIntent());
        assertEquals(2, shadowOf(send).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BT_PERMISSIONS);
        send.onRequestPermissionsResult(101, BT_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent enable = shadowOf(send).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(send).receiveResult(enable, Activity.RESULT_OK, new Intent());
        awaitFinish(send);

        assertEquals(1, shadowOf(send).getResultIntent().getIntExtra("RETCODE", -1));
        assertTrue(new String(ShadowSbplPrinter.received(), Charset.forName("Shift_JIS")).contains("数量:5\u001b"));
    }

    // 電源の切れたプリンタへの接続を待つ間も画面は止まらず、失敗を返す。
    // 受け取っても応答しないプリンタでも止まらず、送れたことを返す。
    @Test
    public void offOrSilentPrinterDoesNotFreezeScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BT_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowSbplPrinter.setPowerOn(false);
        SendPrintDataActivity send = open(SendPrintDataActivity.class, printIntent());
        assertFalse(send.isFinishing());
        awaitFinish(send);
        Intent result = shadowOf(send).getResultIntent();
        assertEquals(-1, result.getIntExtra("RETCODE", 0));
        assertEquals("プリンタに送信出来ません。", result.getStringExtra("ERRMSG"));

        ShadowSbplPrinter.setPowerOn(true);
        ShadowSbplPrinter.setAnswers(false);
        send = open(SendPrintDataActivity.class, printIntent());
        awaitFinish(send);
        assertEquals(1, shadowOf(send).getResultIntent().getIntExtra("RETCODE", -1));
        assertTrue(new String(ShadowSbplPrinter.received(), Charset.forName("Shift_JIS")).contains("数量:5\u001b"));
    }

    // 権限を拒否されたら印刷せずに失敗を返す
    @Test
    public void deniedPermissionFailsWithoutPrinting() {
        SendPrintDataActivity send = open(SendPrintDataActivity.class, printIntent());
        send.onRequestPermissionsResult(101, BT_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        Intent result = shadowOf(send).getResultIntent();
        assertEquals(-1, result.getIntExtra("RETCODE", 0));
        assertEquals("拒否されました。", result.getStringExtra("ERRMSG"));
        assertTrue(send.isFinishing());
        assertEquals(0, ShadowSbplPrinter.received().length);
    }

    // 未入力・数値以外・範囲外はエラー画面、範囲外と数値以外は入力を消す
    @Test
    public void badQuantityOpensErrorScreen() {
        InputQtyActivity qty = openQty();
        EditText editText1301 = qty.findViewById(R.id.editText1301);
        String[][] cases = {{"", "未入力です!"}, {"1a", "数値では有りません!"}, {"0", "範囲(1～9999)外です!"}, {"10000", "範囲(1～9999)外です!"}};
        for (String[] c : cases) {
            editText1301.setText(c[0]);
            qty.findViewById(R.id.button1301).performClick();
            assertEquals(c[1], next(qty, ErrActivity.class).getStringExtra("ERRMSG"));
            assertEquals("", editText1301.getText().toString());
        }
        assertFalse(qty.isFinishing());
    }

    // 残り 0 回なら確定(Done)で印刷せずに閉じる
    @Test
    public void noPrintsLeftClosesWithoutPrinting() throws Exception {
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("sct.b", Context.MODE_PRIVATE);
        out.write("0".getBytes());
        out.close();
        InputQtyActivity qty = openQty();
        EditText editText1301 = qty.findViewById(R.id.editText1301);

        editText1301.setText("3");
        editText1301.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(qty.isFinishing());
        assertNull(shadowOf(qty).getNextStartedActivity());
    }

    private static InputQtyActivity openQty() {
        return open(InputQtyActivity.class, new Intent()
                .putExtra("HINBAN", "A001").putExtra("HINMEI", "ボルト").putExtra("BDADR", "0011223344FF"));
    }

    // 数量を入れて OK し、印刷画面の結果を数量画面へ返す(印刷は成功する)
    private static void print(InputQtyActivity qty, String qtyText) throws InterruptedException {
        ((EditText) qty.findViewById(R.id.editText1301)).setText(qtyText);
        qty.findViewById(R.id.button1301).performClick();
        Intent print = next(qty, SendPrintDataActivity.class);
        SendPrintDataActivity send = open(SendPrintDataActivity.class, print);
        awaitFinish(send);
        assertEquals(1, shadowOf(send).getResultIntent().getIntExtra("RETCODE", -1));
        back(qty, print, send);
    }

    private static Intent printIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SendPrintDataActivity.class)
                .putExtra("HINBAN", "A001").putExtra("HINMEI", "ボルト").putExtra("QTY", "5").putExtra("BDADR", "0011223344FF");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
