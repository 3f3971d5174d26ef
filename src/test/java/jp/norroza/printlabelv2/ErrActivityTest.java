/*
 * Checks that the error screen shows the ERRMSG extra in textView9002 and that button9001 finishes
 * it.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//##################################################################
//
// エラー画面(ジョブ9)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class ErrActivityTest {

    // ERRMSG を表示し、button9001 で閉じる
    @Test
    public void showsMessageAndCloses() {
        // The screen is opened directly with only ERRMSG set, with no calling screen behind it.
        ErrActivity err = open(ErrActivity.class, new Intent().putExtra("ERRMSG", "未入力です!"));
        assertEquals("未入力です!", ((TextView) err.findViewById(R.id.textView9002)).getText().toString());

        // Closing is checked through isFinishing, which becomes true once finish has been called.
        err.findViewById(R.id.button9001).performClick();
        assertTrue(err.isFinishing());
    }
}
