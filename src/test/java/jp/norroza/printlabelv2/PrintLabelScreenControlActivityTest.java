/*
 * Walks one full round of the label loop from the menu: an item is chosen by key entry, the
 * quantity screen receives the item and printer address, the quantity screen is backed out, the
 * item screen appears again, and cancelling it ends the loop.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.back;
import static jp.norroza.printlabelv2.Screens.launcher;
import static jp.norroza.printlabelv2.Screens.mst;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//##################################################################
//
// ラベル印刷の画面制御(ジョブ4)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class PrintLabelScreenControlActivityTest {

    // 品番画面 → 数量画面 → 品番画面 → キャンセルでメニューへ
    @Test
    public void runsScreensInTurnUntilCancel() {
        MainActivity main = open(MainActivity.class, launcher());
        // button001 on the menu starts the loop screen; with no setval.txt written, the default
        // address travels with it.
        main.findViewById(R.id.button001).performClick();
        PrintLabelScreenControlActivity control = open(PrintLabelScreenControlActivity.class,
                next(main, PrintLabelScreenControlActivity.class));

        // 品番画面(キー入力)で選ばれた品番が、アドレスと共に数量画面へ渡る
        mst("A001", "ボルト");
        Intent scan = next(control, ScanHinbanActivity.class);
        ScanHinbanActivity scanHinban = open(ScanHinbanActivity.class, scan);
        scanHinban.findViewById(R.id.button1102).performClick();
        Intent key = next(scanHinban, InputHinbanActivity.class);
        InputHinbanActivity inputHinban = open(InputHinbanActivity.class, key);
        ((EditText) inputHinban.findViewById(R.id.editText1201)).setText("A001");
        inputHinban.findViewById(R.id.button1201).performClick();
        // Results are handed back innermost first: key entry to the scan screen, then the scan
        // screen to the loop screen.
        back(scanHinban, key, inputHinban);
        back(control, scan, scanHinban);
        Intent qtyIntent = next(control, InputQtyActivity.class);
        assertEquals("A001", qtyIntent.getStringExtra("HINBAN"));
        assertEquals("ボルト", qtyIntent.getStringExtra("HINMEI"));
        // No address was saved in this test, so the menu's default must reach the quantity screen
        // unchanged.
        assertEquals("1234567890AB", qtyIntent.getStringExtra("BDADR"));

        // 数量画面を戻ると次のラベルの品番画面
        InputQtyActivity qty = open(InputQtyActivity.class, qtyIntent);
        // button1302 closes the quantity screen without printing; whatever it returns, the loop
        // opens the item screen again.
        qty.findViewById(R.id.button1302).performClick();
        back(control, qtyIntent, qty);
        scan = next(control, ScanHinbanActivity.class);
        assertFalse(control.isFinishing());

        // 品番画面のキャンセルで終わる
        scanHinban = open(ScanHinbanActivity.class, scan);
        // button1101 cancels the item screen, the only result that makes the loop screen finish.
        scanHinban.findViewById(R.id.button1101).performClick();
        back(control, scan, scanHinban);
        assertTrue(control.isFinishing());
    }
}
