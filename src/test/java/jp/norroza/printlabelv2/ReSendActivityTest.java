/*
 * Drives the print failure path: with Bluetooth off and enabling refused, the quantity screen
 * opens the resend screen with the error text. Resend must open the print screen again with the
 * same item and quantity, and abort must close the quantity screen without creating sct.b, the
 * file the remaining print count is kept in.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.back;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//##################################################################
//
// 再送・中止(ジョブ8)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class ReSendActivityTest {

    // 印刷失敗でエラー内容を表示し、再送は同じ内容で印刷画面、中止は数えずに閉じる
    @Test
    public void resendPrintsAgainAndAbortCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Permissions are granted but Bluetooth is off, so the print screen asks to enable it and
        // each attempt here fails at that step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        InputQtyActivity qty = open(InputQtyActivity.class, new Intent()
                .putExtra("HINBAN", "A001").putExtra("HINMEI", "ボルト").putExtra("BDADR", "0011223344FF"));
        ((EditText) qty.findViewById(R.id.editText1301)).setText("12");
        qty.findViewById(R.id.button1301).performClick();

        Intent reSend = failPrint(qty);
        ReSendActivity screen = open(ReSendActivity.class, reSend);
        assertEquals("Bluetooth使用が拒否されました。", ((TextView) screen.findViewById(R.id.textView1501)).getText().toString());
        screen.findViewById(R.id.button1501).performClick();
        // After resend the quantity screen must have started the print screen again, which the
        // second failPrint call checks through its extras.
        back(qty, reSend, screen);

        reSend = failPrint(qty);
        screen = open(ReSendActivity.class, reSend);
        screen.findViewById(R.id.button1502).performClick();
        back(qty, reSend, screen);
        assertTrue(qty.isFinishing());
        // No sct.b means the aborted print was not counted against the remaining prints.
        assertFalse(qty.getFileStreamPath("sct.b").exists());
    }

    /**
     * 印刷画面で Bluetooth の有効化を断り、その失敗を数量画面へ返す。開いた再送画面のインテントを返す。
     */
    private static Intent failPrint(InputQtyActivity qty) {
        // HINBAN and QTY are checked on every call, so the resend path is shown to keep item A001
        // and quantity 12.
        Intent print = next(qty, SendPrintDataActivity.class);
        assertEquals("A001", print.getStringExtra("HINBAN"));
        assertEquals("12", print.getStringExtra("QTY"));
        SendPrintDataActivity send = open(SendPrintDataActivity.class, print);
        Intent enable = shadowOf(send).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // RESULT_CANCELED with no data stands for the user refusing to enable Bluetooth.
        shadowOf(send).receiveResult(enable, Activity.RESULT_CANCELED, null);
        back(qty, print, send);
        return next(qty, ReSendActivity.class);
    }
}
