/*
 * Main menu that holds the Bluetooth device address used by the other screens and keeps it in the
 * private file setval.txt. onCreate first writes and deletes a file in the external files
 * directory, then loads the saved address over the built-in default, then wires six buttons: label
 * printing, master import, address setting, exit and two web pages opened in a browser. The
 * setting screen is opened for a result with code 103, and a non-empty returned address replaces
 * the field and is saved, so later screens receive it through the BDADR extra.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class MainActivity extends AppCompatActivity {

    /**
     * Used while setval.txt is absent or empty and no address has been set.
     */
    private String mBdAdr = "1234567890AB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mkOutCommDir();

        readSetting();

        setListeners();
    }

    /**
     * Back is disabled, so the menu closes only through button004.
     */
    @Override
    public void onBackPressed() {
    }

    //##################################################################
    //
    // 初期化
    //
    //##################################################################
    private void setListeners() {
        Button button001 = findViewById(R.id.button001);
        Button button002 = findViewById(R.id.button002);
        Button button003 = findViewById(R.id.button003);
        Button button004 = findViewById(R.id.button004);
        Button button005 = findViewById(R.id.button005);
        Button button006 = findViewById(R.id.button006);

        button001.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispPrintLabelControl();
            }
        });
        button002.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispMstImport();
            }
        });
        button003.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispSetting();
            }
        });
        button004.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button005.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getBrowserIntent;
                // ACTION_VIEW hands the web address to whichever installed app handles it; with no
                // such app startActivity throws ActivityNotFoundException.
                getBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/zxing"));
                startActivity(getBrowserIntent);
            }
        });
        button006.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getBrowserIntent;
                getBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.labelmaker.example/"));
                startActivity(getBrowserIntent);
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
        switch (requestCode) {
            case 103:
                if(resultCode == RESULT_OK){
                    // The setting screen must return BDADR, since equals is called on it directly;
                    // an empty reply clears the address in memory without saving, so the saved
                    // value comes back the next time onCreate runs readSetting.
                    mBdAdr = data.getStringExtra("BDADR");
                    dispDebugLog("onActivityResult ADR:", mBdAdr);
                    if (!mBdAdr.equals("")) {
                        writeSetting();
                    }
                }
                break;
            default:
                dispDebugLog("Main", ":onActivityResult default:" + requestCode);
                break;
        }
    }

    //##################################################################
    //
    // マスタ取り込み画面表示
    //
    //##################################################################
    private void dispMstImport() {

        Intent intent = new Intent(this, MstImportActivity.class);

        // Opened without a result request; nothing comes back from the import screen.
        startActivity(intent);
    }

    //##################################################################
    //
    // 設定画面表示
    //
    //##################################################################
    private void dispSetting() {

        Intent intent = new Intent(this, SetBluetoothAdressActivity.class);
        // The current address is passed so the setting screen can start from it.
        intent.putExtra("BDADR", mBdAdr);
        startActivityForResult(intent, 103);
    }

    //##################################################################
    //
    // ファイル読み込み
    //
    //##################################################################
    private void readSetting() {

        File file = getFileStreamPath("setval.txt");

        if (file.exists()) {
            dispDebugLog("ファイル読み込み", "ファイル有り");

            try {
                // データの読み込み
                FileInputStream fileInage = openFileInput("setval.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInage,"UTF-8"));
                // Only the first line is read; writeSetting writes the address without a line
                // break, so that line is the whole file.
                String lineCtbl = reader.readLine();
                // An empty file gives null here and the default address is kept.
                if (lineCtbl != null) {
                    mBdAdr = lineCtbl;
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
    }

    //##################################################################
    //
    // ファイル書き込み
    //
    //##################################################################
    private void writeSetting() {
        String fileData = mBdAdr;
        dispDebugLog("ファイル書き込み", mBdAdr);

        // データの書き込み
        try {
            // MODE_PRIVATE replaces the earlier address completely.
            FileOutputStream fileOutage = openFileOutput("setval.txt", MODE_PRIVATE);
            fileOutage.write(fileData.getBytes());
            fileOutage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //##################################################################
    //
    // ラベル制御画面表示
    //
    //##################################################################
    private void dispPrintLabelControl() {

        Intent intent = new Intent(this, PrintLabelScreenControlActivity.class);
        // The address is passed at start; this screen is not told of anything the label screen
        // does.
        intent.putExtra("BDADR", mBdAdr);
        startActivity(intent);
    }

    //##################################################################
    //
    // ＰＣ送信ディレクトリなければ作成する
    //
    //##################################################################
    private void mkOutCommDir() {

        // getExternalFilesDir creates the app's external files directory when needed; the file
        // written into it is deleted at once, so only the directory remains.
        File file = new File(getExternalFilesDir(null), "setdat.bin");

        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8));
            //［UTF－８］で出力する
            writer.write("data");
            writer.flush();
            writer.close();
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
