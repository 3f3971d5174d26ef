/*
 * Replaces the whole item master with the contents of mst.csv from the app's external files folder
 * when button201 is pressed. The file is read fully into memory first, and only then does one
 * transaction delete every row of mst and insert the rows read, so a read failure leaves the table
 * untouched. A missing or unreadable file opens the error screen instead, and success shows the
 * row count in textView201.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Master import. It replaces table mst of mst.db with mst.csv (UTF-8, one item a line,
 * hinban,hinname) that a PC copied into the external files folder.
 */
public class MstImportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mst_import);

        setLisners();
    }

    /**
     * Back is disabled. button202 goes back to the menu.
     */
    @Override
    public void onBackPressed() {
    }

    //##################################################################
    //
    // ＬＩＳＮＥＲＳ
    //
    //##################################################################
    private void setLisners() {

        Button button201 = findViewById(R.id.button201);
        Button button202 = findViewById(R.id.button202);

        button201.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importMst();
            }
        });

        button202.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //##################################################################
    //
    // マスタ取込
    //
    //##################################################################
    private void importMst() {
        // Looks only in the app-specific external files folder, under the exact name mst.csv.
        File file = new File(getExternalFilesDir(null), "mst.csv");

        // With no file the method returns before the database is opened, so the current master
        // stays as it is.
        if (!file.exists()) {
            dispDebugLog("マスタ取込", "ファイル無し");
            dispErr("取込ファイル(mst.csv)がありません!");
            return;
        }

        // 品番と品名は最初のカンマで分ける。空行は読み飛ばす。
        List<String[]> rows = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that are empty or only whitespace are skipped; other lines are kept
                // untrimmed, so spaces around a hinban become part of it.
                if (line.trim().equals("")) {
                    continue;
                }
                // Limit 2 splits at the first comma only: "B002,ナット,M8" gives hinban B002 and
                // hinname "ナット,M8", and a line with no comma gives a one-element array, stored
                // with an empty hinname.
                String[] col = line.split(",", 2);
                rows.add(new String[]{col[0], (col.length > 1) ? col[1] : ""});
            }
            reader.close();
        } catch (IOException e) {
            dispDebugLog("マスタ取込", "読み込みエラー");
            dispErr("取込ファイル(mst.csv)が読めません!");
            return;
        }

        // 全件を1トランザクションで置き換える
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Delete and inserts share one transaction: if any statement throws, endTransaction runs
        // without setTransactionSuccessful and rolls back the delete too, leaving the old master.
        db.beginTransaction();
        try {
            db.delete("mst", null, null);
            for (String[] row : rows) {
                // INSERT OR REPLACE makes a row that clashes with a uniqueness constraint on mst
                // replace the earlier one instead of failing.
                db.execSQL("INSERT OR REPLACE INTO mst (hinban,hinname) VALUES (?,?)", row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

        // The count is the number of non-blank lines read, which is also the number of inserts
        // run.
        dispDebugLog("マスタ取込", rows.size() + "件");
        TextView textView201 = findViewById(R.id.textView201);
        textView201.setText(rows.size() + "件 取り込みました");
    }

    //##################################################################
    //
    // ERROR画面表示
    //
    //##################################################################
    private void dispErr(String msg) {
        // The error screen opens over this one, and this screen does not finish, so the import can
        // be retried after the file is fixed.
        Intent intent = new Intent(this, ErrActivity.class);
        intent.putExtra("ERRMSG", msg);
        startActivity(intent);
    }

    //##################################################################
    //
    // デバッグログ表示
    //
    //##################################################################
    private void dispDebugLog(String name, String value) {
        Log.d(name, value);
    }
}
