/*
 * Exercises the key-entry item screen both through the scan screen and on its own. A found hinban
 * must come back through the scan screen with RETCODE 1 and its name; an empty or unknown one
 * opens the error screen with a fixed message and leaves the key-entry screen open; the cancel
 * button returns RETCODE -1.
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

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//##################################################################
//
// キー入力で品番(ジョブ6)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class InputHinbanActivityTest {

    // Enter で引いた品番が品名と共に品番画面から戻る
    @Test
    public void enteredHinbanComesBackWithName() {
        // Seeds the master so that A001 has a name to look up.
        mst("A001", "ボルト");
        ScanHinbanActivity scan = open(ScanHinbanActivity.class, new Intent());
        // button1102 on the scan screen starts the key-entry screen, whose intent is then opened
        // as a real activity.
        scan.findViewById(R.id.button1102).performClick();
        Intent key = next(scan, InputHinbanActivity.class);
        InputHinbanActivity input = open(InputHinbanActivity.class, key);
        EditText editText1201 = input.findViewById(R.id.editText1201);
        editText1201.setText("A001");
        // Down and up Enter events are both sent, as a real key press would be, and the lookup
        // runs without button1201 being pressed.
        editText1201.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editText1201.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Hands the key-entry result back to the scan screen, which must pass it on as its own
        // result.
        back(scan, key, input);

        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(1, result.getIntExtra("RETCODE", -1));
        assertEquals("A001", result.getStringExtra("HINBAN"));
        assertEquals("ボルト", result.getStringExtra("HINMEI"));
    }

    // 未入力・マスタに無い品番はエラー画面で留まり、キャンセルは RETCODE -1
    @Test
    public void emptyOrUnknownOpensErrorScreenAndCancelReturns() {
        InputHinbanActivity input = open(InputHinbanActivity.class, new Intent());
        EditText editText1201 = input.findViewById(R.id.editText1201);

        input.findViewById(R.id.button1201).performClick();
        assertEquals("未入力です!", next(input, ErrActivity.class).getStringExtra("ERRMSG"));
        // Z999 is never seeded in this test, so its lookup fails.
        editText1201.setText("Z999");
        input.findViewById(R.id.button1201).performClick();
        assertEquals("マスタに存在しない品番です!", next(input, ErrActivity.class).getStringExtra("ERRMSG"));
        // Neither error finishes the screen, so the entry can be corrected.
        assertFalse(input.isFinishing());

        input.findViewById(R.id.button1202).performClick();
        // The default 0 makes sure RETCODE -1 was set explicitly rather than read as absent.
        assertEquals(-1, shadowOf(input).getResultIntent().getIntExtra("RETCODE", 0));
        assertTrue(input.isFinishing());
    }
}
