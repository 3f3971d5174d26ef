/*
 * Tests the printer address screen reached from the main screen's button003. A valid entry is
 * saved upper-cased and comes back in the BDADR extra on the next launch. Cancel keeps the saved
 * value. Invalid entries show a message in textView302 and leave the screen open. Each check opens
 * a fresh MainActivity from the launcher intent, so the value it passes on must come from storage.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.back;
import static jp.norroza.printlabelv2.Screens.launcher;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//##################################################################
//
// プリンタアドレス設定(ジョブ2)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class SetBluetoothAdressActivityTest {

    // 小文字の入力は大文字で setval.txt に保存され、次の起動で読まれる。キャンセルは何も変えない。
    @Test
    public void savesAddressUpperCased() {
        MainActivity main = open(MainActivity.class, launcher());
        main.findViewById(R.id.button003).performClick();
        Intent setting = next(main, SetBluetoothAdressActivity.class);
        SetBluetoothAdressActivity screen = open(SetBluetoothAdressActivity.class, setting);
        ((EditText) screen.findViewById(R.id.editText301)).setText("00a0b1c2d3e4");
        screen.findViewById(R.id.button301).performClick();
        // The finished screen's result goes to main as it would in the app, so whatever main does
        // with it happens before the relaunch.
        back(main, setting, screen);

        // A new instance holds none of the first instance's fields, so the expected 00A0B1C2D3E4
        // can only have been read back from storage.
        main = open(MainActivity.class, launcher());
        main.findViewById(R.id.button003).performClick();
        setting = next(main, SetBluetoothAdressActivity.class);
        assertEquals("00A0B1C2D3E4", setting.getStringExtra("BDADR"));

        screen = open(SetBluetoothAdressActivity.class, setting);
        ((EditText) screen.findViewById(R.id.editText301)).setText("FFFFFFFFFFFF");
        // button302 acts as cancel here, so the typed FFFFFFFFFFFF must not replace the address
        // saved above.
        screen.findViewById(R.id.button302).performClick();
        back(main, setting, screen);
        main = open(MainActivity.class, launcher());
        main.findViewById(R.id.button003).performClick();
        assertEquals("00A0B1C2D3E4", next(main, SetBluetoothAdressActivity.class).getStringExtra("BDADR"));
    }

    // 未入力・桁数違い・16進以外はメッセージを出して画面に留まる
    @Test
    public void wrongAddressShowsMessageAndStays() {
        // The screen is opened directly with an empty BDADR extra, without MainActivity, because
        // only its input checks are tested.
        SetBluetoothAdressActivity screen = open(SetBluetoothAdressActivity.class, new Intent().putExtra("BDADR", ""));
        EditText editText301 = screen.findViewById(R.id.editText301);
        TextView textView302 = screen.findViewById(R.id.textView302);
        // Each pair is an input and the expected message. The colon-separated form gets the length
        // message, so separators are not accepted, and the G in the last case is the one character
        // outside 0-9 and A-F.
        String[][] cases = {{"", "未入力です!"}, {"00:A0:B1:C2:D3:E4", "桁数不足です!!"}, {"00A0B1C2D3EG", "入力文字が誤りです[0-9、A-F以外]!!"}};
        for (String[] c : cases) {
            editText301.setText(c[0]);
            screen.findViewById(R.id.button301).performClick();
            assertEquals(c[1], textView302.getText().toString());
            assertEquals(View.VISIBLE, textView302.getVisibility());
        }
        // One screen goes through all three inputs in turn, so none of the rejected saves may
        // close it.
        assertFalse(screen.isFinishing());
    }
}
