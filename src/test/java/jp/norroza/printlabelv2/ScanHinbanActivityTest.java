/*
 * Checks barcode lookup on the item screen by faking the scanner's answer. An unknown code must
 * open the error screen and keep the item screen open; a code in the master must finish it with
 * RETCODE 1, the code as HINBAN and its name as HINMEI.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.back;
import static jp.norroza.printlabelv2.Screens.mst;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//##################################################################
//
// バーコードで品番(ジョブ5)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class ScanHinbanActivityTest {

    // マスタにある品番は品名と共に戻り、無い品番はエラー画面
    @Test
    public void scannedHinbanIsLookedUp() {
        mst("4901234567894", "ボルト");
        ScanHinbanActivity scan = open(ScanHinbanActivity.class, new Intent());

        // Z999 is tried first, so the failed lookup must leave the screen open for the good scan
        // that follows.
        scan("Z999", scan);
        assertEquals("マスタに存在しない品番です!", next(scan, ErrActivity.class).getStringExtra("ERRMSG"));
        assertFalse(scan.isFinishing());

        scan("4901234567894", scan);
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(1, result.getIntExtra("RETCODE", -1));
        assertEquals("4901234567894", result.getStringExtra("HINBAN"));
        assertEquals("ボルト", result.getStringExtra("HINMEI"));
        assertTrue(scan.isFinishing());
    }

    /**
     * スキャンボタンから読取画面を開き、読み取った文字を返す
     */
    private static void scan(String code, ScanHinbanActivity scan) {
        // button1103 starts ZxingActivity, which in turn starts the scanner library's
        // CaptureActivity.
        scan.findViewById(R.id.button1103).performClick();
        Intent zxingIntent = next(scan, ZxingActivity.class);
        ZxingActivity zxing = open(ZxingActivity.class, zxingIntent);
        Intent capture = next(zxing, CaptureActivity.class);
        // Instead of a camera scan, the capture result is injected, with SCAN_RESULT carrying the
        // code.
        shadowOf(zxing).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // ZxingActivity's own result then goes back to the item screen, which does the master
        // lookup.
        back(scan, zxingIntent, zxing);
    }
}
