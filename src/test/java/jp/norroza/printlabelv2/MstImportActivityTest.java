/*
 * Checks the master import end to end: a CSV written to the external files folder is imported from
 * the import screen reached through the menu, and the result is checked by looking items up on the
 * key-entry screen. A second import must replace the master, not extend it, and a missing file
 * must open the error screen naming mst.csv.
 */
package jp.norroza.printlabelv2;

import static jp.norroza.printlabelv2.Screens.launcher;
import static jp.norroza.printlabelv2.Screens.next;
import static jp.norroza.printlabelv2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

//##################################################################
//
// マスタ取込(ジョブ3)
//
//##################################################################
@RunWith(RobolectricTestRunner.class)
public class MstImportActivityTest {

    // 取り込んだ品番がキー入力で引け、次の取込で置き換わる
    @Test
    public void importReplacesMaster() throws Exception {
        MstImportActivity mstImport = openFromMenu();

        // Three lines with a blank between: the blank is skipped, so 2 rows are counted, and the
        // second comma of the B002 line stays in its name.
        csv(mstImport, "A001,ボルト\n\nB002,ナット,M8\n");
        mstImport.findViewById(R.id.button201).performClick();
        assertEquals("2件 取り込みました", ((TextView) mstImport.findViewById(R.id.textView201)).getText().toString());
        assertEquals("ボルト", lookUp("A001").getStringExtra("HINMEI"));
        assertEquals("ナット,M8", lookUp("B002").getStringExtra("HINMEI"));

        csv(mstImport, "C003,ワッシャ\n");
        mstImport.findViewById(R.id.button201).performClick();
        assertEquals("ワッシャ", lookUp("C003").getStringExtra("HINMEI"));
        // A001 was only in the first file, so after the second import its lookup sets no result.
        assertNull(lookUp("A001"));
    }

    // mst.csv が無ければエラー画面
    @Test
    public void missingFileOpensErrorScreen() {
        MstImportActivity mstImport = openFromMenu();

        mstImport.findViewById(R.id.button201).performClick();
        Intent err = next(mstImport, ErrActivity.class);
        assertTrue(err.getStringExtra("ERRMSG").contains("mst.csv"));
    }

    /**
     * Reaches the import screen as a user does, through button002 on the menu.
     */
    private static MstImportActivity openFromMenu() {
        MainActivity main = open(MainActivity.class, launcher());
        main.findViewById(R.id.button002).performClick();
        return open(MstImportActivity.class, next(main, MstImportActivity.class));
    }

    /**
     * Overwrites mst.csv on each call, encoded as UTF-8 to match how the import reads it.
     */
    private static void csv(MstImportActivity mstImport, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(mstImport.getExternalFilesDir(null), "mst.csv"));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * キー入力画面で品番を引いた結果(見つからなければ null)
     */
    private static Intent lookUp(String hinban) {
        // Entering a hinban and pressing button1201 sets a result only when the item is found;
        // otherwise the result intent stays null.
        InputHinbanActivity inputHinban = open(InputHinbanActivity.class, new Intent());
        ((EditText) inputHinban.findViewById(R.id.editText1201)).setText(hinban);
        inputHinban.findViewById(R.id.button1201).performClick();
        return shadowOf(inputHinban).getResultIntent();
    }
}
