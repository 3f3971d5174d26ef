/*
 * Collects a print quantity for an item code chosen earlier and hands it to SendPrintDataActivity,
 * while tracking a remaining-sends counter kept in the private file sct.b. onCreate reads the
 * HINBAN, HINMEI and BDADR extras, loads the counter (100 when the file does not exist) and shows
 * it. button1301 or the IME Done action validates the quantity with checkQty and, when the counter
 * is positive, opens the print screen with request code 100; a failed print opens ReSendActivity
 * with code 200, whose reply either retries the print or closes this screen. A successful print
 * decrements and saves the counter before closing; with the counter at zero or below, valid input
 * just closes without printing.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class InputQtyActivity extends AppCompatActivity {

    /**
     * Copied from the HINBAN extra in dispHinbanHinmei and forwarded unchanged to the print
     * screen.
     */
    String mHinban = "";
    String mHinmei = "";

    /**
     * Address from the BDADR extra, forwarded unchanged to the print screen.
     */
    String mBdAdr = "";
    /**
     * Loaded once in onCreate and lowered only after a print reports success.
     */
    int sendCnt = 0;
    /**
     * Set just before the first print screen is opened and not reset afterwards, so further taps
     * or Done presses cannot open a second print screen; retries from the resend screen call
     * dispPrint directly and skip this flag.
     */
    boolean mNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_qty);

        dispHinbanHinmei();

        sendCnt = readSendCnt();

        dispZan();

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

        Button button1301 = findViewById(R.id.button1301);
        Button button1302 = findViewById(R.id.button1302);
        EditText editText1301 = findViewById(R.id.editText1301);

        button1301.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //連打対策
                if (!mNext) {

                    if (checkQty()) {

                        // With the counter at zero or below, valid input closes this screen with
                        // RESULT_OK and nothing is printed.
                        if (sendCnt > 0) {
                            mNext = true;
                            dispPrint();
                        } else {
                            Intent data =new Intent();
                            setResult(RESULT_OK,data);
                            finish();
                        }
                    }
                }
            }
        });

        button1302.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without printing and without changing the counter.
                Intent data =new Intent();
                setResult(RESULT_OK,data);
                finish();
            }
        });

        //Enterキー対策
        editText1301.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                dispDebugLog("onEditorAction", "actionId = " + actionId + " event = " + (event == null ? "null" : event));
                // Unlike the item code screen, this reacts to the IME Done action rather than the
                // Enter key event; any other action returns false and is left to the editor.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dispDebugLog("onEditorAction","check");

                    //連打対策
                    if (!mNext) {
                        if (checkQty()) {

                            if (sendCnt > 0) {
                                mNext = true;
                                dispPrint();
                            } else {
                                Intent data =new Intent();
                                setResult(RESULT_OK,data);
                                finish();
                            }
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
    // コールバック
    //
    //##################################################################
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dispDebugLog("InpPersonActivity", "onActivityResult requestCode =>" + requestCode);
        // Request codes 100 and 200 are the ones used by dispPrint and dispReSend.
        switch (requestCode) {
            case 100: //印刷完了・中止の戻り
                dispDebugLog("印刷戻り", ":100");
                // A result other than RESULT_OK is ignored and this screen stays open.
                if(resultCode == RESULT_OK){
                    // A missing RETCODE defaults to -1 and is therefore handled as a failed print.
                    int rslt = data.getIntExtra("RETCODE",-1);
                    dispDebugLog("RETCODE:", rslt + "");
                    String errmsg = data.getStringExtra("ERRMSG");
                    if (rslt == -1) {
                        //中止
                        dispDebugLog("再送:", "画面を開く");
                        // The print screen's ERRMSG is passed on as the MSG extra of the resend
                        // screen.
                        dispReSend(errmsg);
                    } else {
                        //完了
                        sendCnt--;
                        writeSendCnt();
                        dispDebugLog("印刷完了:", "品番へ戻る");
                        Intent intent =new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
                break;
            case 200: //再送・中止の戻り
                dispDebugLog("再送・中止の戻り", ":200");
                if(resultCode == RESULT_OK){
                    int rslt = data.getIntExtra("RETCODE",-1);
                    dispDebugLog("RETCODE:", rslt + "");
                    // Only 1 means retry; any other value, including a missing RETCODE, closes
                    // this screen.
                    if (rslt == 1) {
                        //再送
                        dispDebugLog("再送:", "画面を開く");
                        // The retry reads the quantity currently in the edit text again, which is
                        // the value validated earlier.
                        dispPrint();
                    } else {
                        //中止
                        dispDebugLog("印刷中止:", "品番へ戻る");
                        Intent intent =new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
                break;
            default:
                dispDebugLog("onActivityResult:", "default:" + requestCode);
                break;
        }
    }

    //##################################################################
    //
    // 再送・中止画面
    //
    //##################################################################
    private void dispReSend(String msg) {
        Intent intent = new Intent(this, ReSendActivity.class);
        intent.putExtra("MSG", msg);
        startActivityForResult(intent, 200);
    }

    //##################################################################
    //
    // 印刷画面
    //
    //##################################################################
    private void dispPrint() {

        dispDebugLog("dispPrint", "1");
        EditText editText1301 = findViewById(R.id.editText1301);
        dispDebugLog("dispPrint", "2");
        // The quantity is forwarded as the raw validated text, e.g. "12", not as a number.
        String qty = editText1301.getText().toString();

        dispDebugLog("dispPrint", "3");
        Intent intent = new Intent(this, SendPrintDataActivity.class);
        dispDebugLog("dispPrint", "4");
        intent.putExtra("HINBAN", mHinban);
        dispDebugLog("dispPrint", "5");
        intent.putExtra("HINMEI", mHinmei);
        dispDebugLog("dispPrint", "6");
        intent.putExtra("QTY", qty);
        dispDebugLog("dispPrint", "7");
        intent.putExtra("BDADR", mBdAdr);
        dispDebugLog("dispPrint", "8");

        startActivityForResult(intent, 100);
    }

    //##################################################################
    //
    // 数量チェック
    //
    //##################################################################
    private boolean checkQty() {
        EditText editText1301 = findViewById(R.id.editText1301);
        String qty = editText1301.getText().toString();

        // The order matters: the empty check and notNum must pass before rengeOut, because
        // rengeOut calls parseInt without catching exceptions.
        if (qty.equals("")) {
            dispErr("未入力です!");
            return false;
        }

        if (notNum(qty)) {
            dispErr("数値では有りません!");
            // Invalid text is cleared so the operator retypes it after closing the error screen.
            editText1301.setText("");
            return false;
        }

        // Accepts 1 to 9999, e.g. "0", "10000" and "-5" all parse but fail here.
        if (rengeOut(qty)) {
            dispErr("範囲(1～9999)外です!");
            editText1301.setText("");
            return false;
        }

        return true;
    }

    //##################################################################
    //
    // 品番画面表示
    //
    //##################################################################
    private void dispHinbanHinmei() {
        Intent intent = getIntent();
        mHinban = intent.getStringExtra("HINBAN");

        TextView textView1301 = findViewById(R.id.textView1301);
        // The caller must supply HINBAN and HINMEI because length() is called on them directly;
        // only the display is cut to 20 characters, the field keeps the full value.
        textView1301.setText( (mHinban.length() > 20) ? mHinban.substring(0, 20) : mHinban);

        mHinmei = intent.getStringExtra("HINMEI");

        TextView textView1302 = findViewById(R.id.textView1302);
        textView1302.setText( (mHinmei.length() > 20) ? mHinmei.substring(0, 20) : mHinmei);

        mBdAdr = intent.getStringExtra("BDADR");

        dispDebugLog("dispHinbanHinmei", mHinban);
        dispDebugLog("dispHinbanHinmei", mHinmei);
        dispDebugLog("dispHinbanHinmei", mBdAdr);
    }

    //##################################################################
    //
    // 範囲チェック
    //
    //##################################################################
    private boolean rengeOut(String str) {
        // Cannot throw here because notNum has already confirmed the text parses.
        int d = Integer.parseInt(str);
        if (d < 1 || d > 9999) {
            return true;
        } else {
            return false;
        }
    }

    //##################################################################
    //
    // 文字種チェック
    //
    //##################################################################
    private boolean notNum(String str) {

        // Returns true when parseInt fails, e.g. "12a", or "99999999999", which is beyond int
        // range; "+5" parses and passes.
        boolean lastFlag = true;

        try {
            Integer.parseInt(str);
            lastFlag = false;
        } catch (NumberFormatException e) {
            lastFlag = true;
        }

        return lastFlag;
    }

    //##################################################################
    //
    // ERROR画面表示
    //
    //##################################################################
    private void dispErr(String msg) {
        Intent intent = new Intent(this, ErrActivity.class);
        intent.putExtra("ERRMSG", msg);
        startActivity(intent);
    }

    //##################################################################
    //
    // ファイル読み込み
    //
    //##################################################################
    private int readSendCnt() {
        // When sct.b does not exist the counter starts at 100.
        int rtc = 100;

        File file = getFileStreamPath("sct.b");

        if (file.exists()) {
            dispDebugLog("ファイル読み込み", "ファイル有り");
            // Once the file exists the default becomes 0, so an empty file, unparsable text or a
            // read error all leave 0 and block printing.
            rtc = 0;
            try {
                // データの読み込み
                FileInputStream fileInage = openFileInput("sct.b");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInage, "UTF-8"));
                String lineCtbl = reader.readLine();

                if (lineCtbl != null) {
                    try {
                        rtc = Integer.parseInt(lineCtbl);
                    } catch (Exception e) {
                        rtc = 0;
                    }
                }

                reader.close();
                fileInage.close();
            } catch (IOException e) {
                dispDebugLog("ファイル読み込み", "エラー");
                e.printStackTrace();
            }
        } else {
            dispDebugLog("ファイル読み込み", "ファイル無し");
        }

        return rtc;
    }

    //##################################################################
    //
    // ファイル書き込み
    //
    //##################################################################
    private void writeSendCnt() {
        // Stored as decimal text without a line break, so readSendCnt gets the whole value from
        // its single readLine.
        String cntData = "" + sendCnt;

        dispDebugLog("ファイル書き込み", cntData);

        // データの書き込み
        try {
            // MODE_PRIVATE replaces any earlier content of the file.
            FileOutputStream fileOutage = openFileOutput("sct.b", MODE_PRIVATE);
            fileOutage.write(cntData.getBytes());
            fileOutage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //##################################################################
    //
    // 残り表示
    //
    //##################################################################
    private void dispZan() {
        // Shows the counter as loaded in onCreate; the screen closes after each successful print,
        // so the display is not refreshed here.
        String nkn = "" + sendCnt;

        TextView textView1304 = findViewById(R.id.textView1304);
        textView1304.setText("残り " + nkn + "回");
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
