/*
 * Lets the user enter or edit a Bluetooth device address as 12 hex characters and hands it back to
 * the calling activity as a result. onCreate fills the field from the incoming "BDADR" extra, then
 * wires the OK button, the cancel button and the Enter key. The OK button and an Enter release
 * both go through checkAdr, which upper-cases the text in place and shows an error in textView302
 * when the text is empty, not 12 characters long or not hex. Only on success does the screen
 * return RESULT_OK with the text under "BDADR", while cancel returns RESULT_CANCELED with no data.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SetBluetoothAdressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_bluetooth_adress);

        // Must run after setContentView, because it looks up editText301 in the inflated layout.
        dispBdAdr();

        setLisners();
    }

    private void setLisners(){
        Button button301 = findViewById(R.id.button301);
        Button button302 = findViewById(R.id.button302);

        EditText editText301 = findViewById(R.id.editText301);

        button301.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra holds the text as checkAdr rewrote it, so an input of 0a1b2c3d4e5f is
                // returned as 0A1B2C3D4E5F.
                if (checkAdr()) {
                    EditText editText301 = findViewById(R.id.editText301);

                    Intent intent = new Intent();
                    intent.putExtra("BDADR", editText301.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        button302.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // An empty Intent is passed, so the caller gets no BDADR extra when the user
                // cancels.
                setResult(RESULT_CANCELED, intent);

                finish();
            }
        });

        editText301.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                dispDebugLog("onEditorAction", "actionId = " + actionId + " event = " + ((event == null) ? "null" : event) );

                // Editor actions can arrive with a null event; those fall through to return false
                // and are not validated here.
                if(event != null) {

                    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {

                        // Only the key release runs the check, so one Enter press validates once,
                        // while the down event is still consumed by returning true below.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dispDebugLog("onEditorAction", "check");
                            if (checkAdr()) {
                                EditText editText301 = findViewById(R.id.editText301);

                                Intent intent = new Intent();
                                intent.putExtra("BDADR", editText301.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        return true;
                    }
                }

                return false;
            }
        });

    }

    private boolean checkAdr() {
        String str = "";
        EditText editText301 = findViewById(R.id.editText301);

        str = editText301.getText().toString();
        dispDebugLog("checkAdr", "1");

        str = str.toUpperCase();
        dispDebugLog("checkAdr", "2");

        dispDebugLog("checkAdr","21");

        // The upper-cased text is written back before any check, so the field shows the normalized
        // value even when validation then fails.
        editText301.setText(str);
        dispDebugLog("checkAdr", "22");

        if (str.equals("")) {
            dispDebugLog("checkAdr", "31");
            dispErrMsg(true, "未入力です!");
            dispDebugLog("checkAdr", "32");
            return false;
        }

        // Longer input is rejected here as well as shorter, and this check guarantees that af09
        // can read 12 characters without running past the end of the string.
        if (str.length() != 12) {
            dispDebugLog("checkAdr", "41");
            dispErrMsg(true, "桁数不足です!!");
            dispDebugLog("checkAdr", "42");
            return false;
        }

        if(af09(str)==false) {
            dispDebugLog("checkAdr", "51");
            dispErrMsg(true, "入力文字が誤りです[0-9、A-F以外]!!");
            dispDebugLog("checkAdr", "52");
            return false;
        }

        dispDebugLog("checkAdr","6");
        return true;
    }

    // Checks that each of the first 12 characters is an upper-case hex digit
    private boolean af09(String bdStr) {
        boolean ret = true;
        int i=0;
        for(i=0;i<12;i+=1) {
            dispDebugLog("af09", "=>"+i);
            String c = bdStr.substring(i, i + 1);
            dispDebugLog("af09", "c=>"+c);
            // Each one-character string is looked up in the hex alphabet, and lower-case letters
            // never reach here because checkAdr upper-cased them. The loop keeps going after a
            // miss, so any bad position makes the result false; for example, 00112233445G fails at
            // index 11.
            int n = "0123456789ABCDEF".indexOf(c);
            if (n == -1) {
                dispDebugLog("af09", "見つからない");
                ret = false;
            }
        }
        return ret;
    }

    private void dispBdAdr() {

        Intent intent = getIntent();
        // This is null when the caller sent no BDADR extra.
        String str = intent.getStringExtra("BDADR");

        EditText editText301 = findViewById(R.id.editText301);

        editText301.setText(str);

        if(!editText301.equals("")) {
            // Puts the cursor after the last character so editing continues at the end of the
            // prefilled address.
            editText301.setSelection(editText301.length());
        }
    }
    /**
     * When sw is false the message is hidden with INVISIBLE rather than GONE, so its space in the
     * layout is kept.
     */
    private void dispErrMsg(boolean sw, String msg) {
        TextView textView302 = findViewById(R.id.textView302);
        textView302.setText(msg);
        if (sw) {
            textView302.setVisibility(TextView.VISIBLE);
        } else {
            textView302.setVisibility(TextView.INVISIBLE);
        }

    }

    private void dispDebugLog(String label, String msg) {
        Log.d( label, msg );
    }

    // Back key is ignored on this screen
    @Override
    public void onBackPressed() {
    }

}
