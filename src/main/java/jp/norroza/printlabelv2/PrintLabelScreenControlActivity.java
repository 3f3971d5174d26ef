/*
 * Loops the label workflow: it opens the item screen at once, passes a chosen item to the quantity
 * screen, and reopens the item screen whenever the quantity screen closes, whatever its result.
 * The loop ends, finishing this activity, only when the item screen returns anything other than
 * RESULT_OK with RETCODE 1. The printer address received in BDADR is held for the whole loop and
 * handed to each quantity screen.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Label printing screen control. It opens the item screen and the quantity screen in turn, and
 * finishes back to the menu when the item screen is cancelled (RETCODE -1).
 */
public class PrintLabelScreenControlActivity extends AppCompatActivity {

    /**
     * Printer address for the quantity screen; onCreate overwrites the empty string with the BDADR
     * extra, which is null if the caller set none.
     */
    String mBdAdr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_label_screen_control);

        mBdAdr = getIntent().getStringExtra("BDADR");

        // Starting the item screen here means this activity has no interaction of its own;
        // everything after this happens in onActivityResult.
        dispScanHinban();
    }

    /**
     * Back is disabled.
     */
    @Override
    public void onBackPressed() {
    }

    //##################################################################
    //
    // コールバック
    //
    //##################################################################
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dispDebugLog("PrintLabelScreenControlActivity", "onActivityResult requestCode =>" + requestCode);
        switch (requestCode) {
            case 100: //品番画面の戻り
                // A missing RETCODE reads as -1, so only an explicit 1 with RESULT_OK moves on;
                // RESULT_CANCELED, RETCODE -1 or no RETCODE at all end the loop.
                if (resultCode == RESULT_OK && data.getIntExtra("RETCODE", -1) == 1) {
                    dispInputQty(data.getStringExtra("HINBAN"), data.getStringExtra("HINMEI"));
                } else {
                    dispDebugLog("品番画面戻り", "キャンセル メニューへ戻る");
                    finish();
                }
                break;
            case 200: //数量画面の戻り(印刷完了・中止・戻る)
                dispDebugLog("数量画面戻り", "次のラベルへ");
                // The quantity screen's result is not read: printed, aborted or backed out, the
                // next label starts.
                dispScanHinban();
                break;
            default:
                dispDebugLog("onActivityResult:", "default:" + requestCode);
                break;
        }
    }

    //##################################################################
    //
    // 品番画面表示
    //
    //##################################################################
    private void dispScanHinban() {
        Intent intent = new Intent(this, ScanHinbanActivity.class);
        // Request code 100 routes this screen's result to the first case of onActivityResult, and
        // 200 below to the second.
        startActivityForResult(intent, 100);
    }

    //##################################################################
    //
    // 数量画面表示
    //
    //##################################################################
    private void dispInputQty(String hinban, String hinmei) {
        Intent intent = new Intent(this, InputQtyActivity.class);
        intent.putExtra("HINBAN", hinban);
        intent.putExtra("HINMEI", hinmei);
        intent.putExtra("BDADR", mBdAdr);
        startActivityForResult(intent, 200);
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
