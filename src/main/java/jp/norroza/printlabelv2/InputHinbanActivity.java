/*
 * Lets the operator enter an item code (hinban), looks it up in the mst table through
 * DatabaseHelper and returns the code and its name to the caller. Both button1201 and the hardware
 * Enter key run checkHinban, which fills mHinban and mHinmei through existHinban and opens
 * ErrActivity instead of finishing when the check fails. Every result uses RESULT_OK, so RETCODE
 * carries the outcome: 1 with the found code and name, or -1 with empty strings when button1202
 * cancels. Back is disabled, so the screen closes only through these paths.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InputHinbanActivity extends AppCompatActivity {
    /**
     * Filled by existHinban with the stored code, left empty when the last lookup found no row;
     * both confirm paths return it once checkHinban is true.
     */
    String mHinban = "";
    String mHinmei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_hinban);

        setLisners();
    }

    @Override
    public void onBackPressed() {
    }

    //##################################################################
    //
    // ＬＩＳＮＥＲＳ
    //
    //##################################################################
    private void setLisners() {

        Button button1201 = findViewById(R.id.button1201);
        Button button1202 = findViewById(R.id.button1202);
        EditText editText1201 = findViewById(R.id.editText1201);

        button1201.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkHinban()){
                    Intent data =new Intent();
                    data.putExtra("HINBAN",mHinban);
                    data.putExtra("HINMEI",mHinmei);
                    // RETCODE is what separates success from cancel, because resultCode is
                    // RESULT_OK in both cases.
                    data.putExtra("RETCODE", 1);
                    setResult(RESULT_OK,data);
                    finish();
                }
            }
        });

        button1202.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent data =new Intent();
                data.putExtra("HINBAN","");
                data.putExtra("HINMEI","");
                // Cancel does no lookup and returns -1 with empty code and name.
                data.putExtra("RETCODE", -1);
                setResult(RESULT_OK,data);
                finish();
            }
        });

        editText1201.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                dispDebugLog("onEditorAction", "actionId = " + actionId + " event = " + (event == null ? "null" : event));
                // Only key events carrying Enter are handled; IME actions without a KeyEvent
                // (event null) return false so the editor's default handling continues.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Enter arrives as a DOWN and an UP event; checking only on UP runs the lookup
                    // once per press, while the DOWN event is still consumed by returning true.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dispDebugLog("onEditorAction","check");
                        boolean rslt = checkHinban();
                        if (rslt) {

                            Intent data =new Intent();
                            data.putExtra("HINBAN",mHinban);
                            data.putExtra("HINMEI",mHinmei);
                            data.putExtra("RETCODE", 1);
                            setResult(RESULT_OK,data);
                            finish();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    //##################################################################
    //
    // 品番チェック
    //
    //##################################################################
    public boolean checkHinban() {
        EditText editText1201 = findViewById(R.id.editText1201);
        String str = editText1201.getText().toString();

        // Empty input shows an error without touching the database; whitespace-only input is not
        // treated as empty and goes to the lookup.
        if (str.equals("")) {
            dispDebugLog("checkHinban", "NULL");
            dispErr("未入力です!");
            return false;
        }
        // On success mHinban and mHinmei already hold the database values set by existHinban.
        if (existHinban(str)) {
            dispDebugLog("checkHinban", "存在有り");
            return true;
        } else {
            dispDebugLog("checkHinban", "存在しない");
            dispErr("マスタに存在しない品番です!");
            return false;
        }
    }

    //##################################################################
    //
    // ＳＱＬＩＴＥ　既存チェック
    //
    //##################################################################
    private boolean existHinban(String str) {
        // Reset first so values from an earlier lookup cannot make a missing code look found.
        mHinban = "";
        mHinmei = "";
        DatabaseHelper helper = new DatabaseHelper(this);
        // The first call creates mst.db and the empty table through DatabaseHelper.onCreate, so
        // every code fails the check until the table has rows.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // クエリーを実行
            Cursor cur = db.rawQuery("SELECT hinban,hinname FROM mst WHERE hinban = ?", new String[]{str});
            // Because hinban is the primary key, at most one row matches, so the loop runs zero
            // times or once.
            while (cur.moveToNext()) {
                // 品番と品名を取得
                int hinbanColumnIndex = cur.getColumnIndex("hinban");
                int hinnameColumnIndex = cur.getColumnIndex("hinname");
                mHinban = cur.getString(hinbanColumnIndex);
                mHinmei = cur.getString(hinnameColumnIndex);
                dispDebugLog("DB読み込み 品番", mHinban);
                dispDebugLog("DB読み込み 品名", mHinmei);
            }
            cur.close();
        } finally {
            // The finally block closes the database even when the query throws.
            db.close();
        }
        // Found is decided by mHinban being non-empty, e.g. input "A001" with a stored row sets
        // mHinban to "A001" and returns true.
        if (mHinban.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    //##################################################################
    //
    // ERROR画面表示
    //
    //##################################################################
    private void dispErr(String msg) {
        // Started without a result request, so this screen stays open under the error screen with
        // the entered text kept.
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
