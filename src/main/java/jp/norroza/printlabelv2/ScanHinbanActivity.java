/*
 * Lets the user choose a part number, either by scanning a barcode (request 200) or by typing it
 * on a key-input screen (request 201), and hands the choice back to the calling screen. A scanned
 * code is looked up in the mst table by existHinban, which fills mHinban and mHinmei.
 * onActivityResult then copies those fields into the HINBAN, HINMEI and RETCODE extras, where
 * RETCODE 1 means a part was chosen and -1 means cancel. An unknown scanned code opens an error
 * screen and keeps this screen open for another try.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ScanHinbanActivity extends AppCompatActivity {

    /**
     * Hold the last part found. existHinban clears and refills them, and the result intents copy
     * them out, so they are read only after a lookup or a key-input return has set them.
     */
    String mHinban = "";
    String mHinmei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_hinban);
        setLisners();
    }

    private void setLisners(){
        //ページ内のボタンを取得
        Button btnCancel = findViewById(R.id.button1101);
        Button btnInput = findViewById(R.id.button1102);
        Button btnScan = findViewById(R.id.button1103);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //データ詰めて解除
                Intent intent = new Intent();
                intent.putExtra("HINBAN","");
                intent.putExtra("HINMEI","");
                // Cancel is still sent back as RESULT_OK, so the caller must tell cancel from
                // success by RETCODE, not by the result code.
                intent.putExtra("RETCODE",-1);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        //キー入力呼び出し
        btnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispInpHinban();
            }
        });

        //バーコードリーダ起動
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispZxing();
            }
        });
    }

    /**
     * With the back key ignored, the screen closes only through cancel or a successful pick, and
     * each of those sets a result before finish.
     */
    @Override
    public void onBackPressed() {
        //バックキー処理をしない
        return;
    }

    //前画面帰り
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dispDebugLog("InpPersonActivity","onActivityResult requestCode =>" + requestCode);
        switch (requestCode) {
            // 200 is the request code started by dispZxing, and 201 is the one started by
            // dispInpHinban.
            case 200:
                //ZXing戻り
                dispDebugLog("Zxing戻り",":onActivityResult ZXing戻り");
                if (resultCode == RESULT_OK) {
                    // data is read only when the scanner returned RESULT_OK. The scanned text
                    // arrives under SCANDATA.
                    String sBarCode = data.getStringExtra("SCANDATA");
                    //バーコードから品番マスタに存在するか確認する
                    dispDebugLog("Zxing戻り",":onActivityResult ZXing戻り = " + sBarCode);
                    //品番存在チェック
                    if (existHinban(sBarCode)){
                        dispDebugLog("Zxing戻り","品番存在");
                        //データ詰めて解除
                        Intent intent = new Intent();
                        intent.putExtra("HINBAN",mHinban);
                        intent.putExtra("HINMEI",mHinmei);
                        intent.putExtra("RETCODE",1);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        //品番エラーなので品番エラー表示
                        dispErr();
                    }
                }
                break;
            case 201:
                //ZXING=200 :キー入力=201 その他はログ出力のみ
                //キー入力戻り
                dispDebugLog("キー入力戻り",":onActivityResult キー入力戻り");
                if (resultCode == RESULT_OK) {
                    // The key-input screen reports its own RETCODE. Any value other than 1,
                    // including the -1 default when the extra is absent, counts as cancel and
                    // leaves this screen open.
                    int retCode = data.getIntExtra("RETCODE",-1);
                    if (retCode == 1){
                        // Typed values are passed on as returned and are not checked again with
                        // existHinban.
                        mHinban = data.getStringExtra("HINBAN");
                        mHinmei = data.getStringExtra("HINMEI");
                        dispDebugLog("キー入力戻り",mHinban);
                        dispDebugLog("キー入力戻り",mHinmei);
                        //データ詰めて解除
                        Intent intent = new Intent();
                        intent.putExtra("HINBAN",mHinban);
                        intent.putExtra("HINMEI",mHinmei);
                        intent.putExtra("RETCODE",1);
                        setResult(RESULT_OK,intent);
                        finish();

                    } else {
                        dispDebugLog("キー入力戻り","キャンセル");
                    }
                }
                break;
            default:
                dispDebugLog("onActivityResult:","default:" + requestCode);
        }
        return;
    }

    private void dispInpHinban(){
        Intent intent = new Intent(this, InputHinbanActivity.class);
        startActivityForResult(intent,201);
    }

    private void dispZxing(){
        Intent intent = new Intent(this, ZxingActivity.class);
        startActivityForResult(intent,200);
    }

    private void dispErr(){
        Intent intent = new Intent(this, ErrActivity.class);
        intent.putExtra("ERRMSG","マスタに存在しない品番です!");
        startActivity(intent);
    }

    //品番存在チェック処理
    private boolean existHinban(String pHinban){
        //戻り値
        boolean result;

        //メンバー初期化
        mHinban = "";
        // Clearing first makes an empty mHinban mean "not found", even right after an earlier
        // lookup succeeded.
        mHinmei = "";

        //SQLite処理
        DatabaseHelper helper = new DatabaseHelper(ScanHinbanActivity.this);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            String dbSQL = "SELECT hinban,hinname FROM mst WHERE hinban = ?";
            //SQL 実行
            Cursor cursor =  db.rawQuery(dbSQL,new String[]{String.valueOf(pHinban)});
            // When several rows match, the loop keeps the last row's values. When no row matches,
            // both fields stay empty.
            while(cursor.moveToNext()){
                int idxhinban = cursor.getColumnIndex("hinban");
                int idxhinname = cursor.getColumnIndex("hinname");
                mHinban = cursor.getString(idxhinban);
                mHinmei = cursor.getString(idxhinname);
                dispDebugLog("DB読み込み 品番",mHinban);
                dispDebugLog("DB読み込み 品名",mHinmei);
            }
            cursor.close();
        }finally{
            // The database is closed in finally, so it is closed even if the query throws.
            db.close();
        }

        //品番が存在するかどうかを判断する
        result = !mHinban.equals("");
        return result;
    }

    private void dispDebugLog(String pTitle,String pMsg){
        Log.d(pTitle, pMsg);
    }
}
