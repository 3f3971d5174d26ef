/*
 * Starts a ZXing barcode scan as soon as the screen is created and relays the outcome to this
 * activity's own caller. IntentIntegrator launches the scanner, and its reply comes back through
 * onActivityResult. A successful scan is returned as RESULT_OK with the text under "SCANDATA", and
 * a cancelled or unrecognized reply is returned as RESULT_CANCELED. Every branch finishes the
 * activity, so it stays open only while the scan is pending.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ZxingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zxing);

        startZxing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        dispDebugLog("ZxingActivity:","onActivityResult入った");

        // parseActivityResult returns null when the request code is not the integrator's own, so
        // an unrelated result also ends this screen as cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null) {
            dispDebugLog("ZxingActivity:","onActivityResult Weird");
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        // A non-null result with null contents means the user left the scanner without scanning
        // anything.
        if (result.getContents() == null) {
            dispDebugLog("CZxingActivity:","onActivityResult Cancelled ");
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            String scanData = result.getContents();
            dispDebugLog("ZxingActivity:","onActivityResult Scanned! " + scanData);

            Intent it = new Intent();
            it.putExtra("SCANDATA", scanData);

            setResult(RESULT_OK, it);
            finish();
        }
    }

    private void startZxing() {
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setPrompt("画面の読取範囲内に写すとスキャンします");
        integrator.initiateScan();
    }

    private void dispDebugLog (String label, String msg) {
        Log.d( label, msg );
    }

}
