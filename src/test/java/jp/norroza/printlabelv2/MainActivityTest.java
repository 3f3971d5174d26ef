/*
 * Checks the menu: the printer address handed to the address settings screen comes from setval.txt
 * in the app's private files, or is a fixed default when that file is absent. The menu also
 * creates the external files folder, opens two web pages by ACTION_VIEW and closes on button004.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.launcher;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

//##################################################################
//
// メニュー(ジョブ1)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // setval.txt が無ければ既定のアドレス、外部ファイルフォルダを作る
    @Test
    public void startsWithDefaultAddress() {
        MainActivity main = open(MainActivity.class, launcher());

        // The external files folder must exist after start, since that is where the master import
        // looks for mst.csv.
        assertTrue(main.getExternalFilesDir(null).isDirectory());
        main.findViewById(R.id.button003).performClick();
        assertEquals("1234567890AB", next(main, SetBluetoothAdressActivity.class).getStringExtra("BDADR"));
    }

    // setval.txt のアドレスを設定画面へ渡す
    @Test
    public void startsWithSavedAddress() throws Exception {
        // openFileOutput writes into the app's private files directory, the place the menu takes
        // setval.txt from.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("setval.txt", Context.MODE_PRIVATE);
        out.write("0011223344FF".getBytes());
        out.close();

        MainActivity main = open(MainActivity.class, launcher());

        main.findViewById(R.id.button003).performClick();
        assertEquals("0011223344FF", next(main, SetBluetoothAdressActivity.class).getStringExtra("BDADR"));
    }

    // button005・button006 はページを開き、button004 で閉じる(ジョブ10)
    @Test
    public void linksOpenPagesAndExitCloses() {
        MainActivity main = open(MainActivity.class, launcher());

        main.findViewById(R.id.button005).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // page opened by button006.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://github.com/zxing", page.getDataString());
        main.findViewById(R.id.button006).performClick();
        assertEquals("http://www.labelmaker.example/", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.button004).performClick();
        // button004 finishes the menu itself.
        assertTrue(main.isFinishing());
    }
}
