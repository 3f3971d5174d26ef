package jp.norroza.printlabelv2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SendPrintDataActivity extends AppCompatActivity {

    private final static int REQUEST_ENABLE_BT = 99;
    private final static int REQUEST_MULTI_PERMISSIONS = 101;

    //権限許可フラグ
    private boolean start = true;

    //Bluetooth用
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBtDevice;

    private BluetoothSocket mBtSocket = null;
    private OutputStream mOutput = null;
    private InputStream mInput = null;


    //受け取った印刷項目
    String mHinban = "";
    String mHinmei = "";
    String mQty = "";
    String mBdAdr = "";

    //印刷データ
    String mCmd = "";

    //エラーメッセージ
    String mErrMsg = "";

    //送信スレッドが終わったら、UIスレッドで画面を閉じる
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_print_data);
        //ブリンクさせる
        dispImportNow();
        dispDebugLog("SendPrintDataActivity","onCreate1");
        //バンドルデータを取得
        getIntentData();
        dispDebugLog("SendPrintDataActivity","onCreate2");


        //SBPLを作る
        mCmd = mkSbpl();

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            //12以上
            dispDebugLog("Android12以上","パーミッションチェック呼び出し");
            checkPermissions();
        }else{
            dispDebugLog("Android12以上","従来通り");
            onOffCheckBD();
        }

    }

    //権限チェック後の処理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //権限リクエスト
        switch (requestCode) {
            case REQUEST_MULTI_PERMISSIONS:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            //Bluetoothコネクト許可チェック
                            case Manifest.permission.BLUETOOTH_CONNECT:
                                //Bluetoothスキャン許可チェック
                            case Manifest.permission.BLUETOOTH_SCAN:
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    start = false;
                                }
                        }
                    }
                }
                break;
        }
        if (start){
            onOffCheckBD();
        }else{
            dispDebugLog("パーミッションリクエスト","拒否");
            Intent intent = new Intent();
            intent.putExtra("RETCODE",-1);
            intent.putExtra("ERRMSG","拒否されました。");
            setResult(RESULT_OK,intent);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;


        dispDebugLog("InpPersonActivity","onActivityResult requestCode =>" + requestCode);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if(resultCode == Activity.RESULT_OK) {
                    // BTをONにしたので順番にスキャン以降の処理に行く

                    dispDebugLog("onActivityResult:","99:OK");
                    // 接続と送信は待つので、UIスレッドを止めないよう別スレッドで行う
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;
                            if (getBdSocket()){
                                //Socket取得成功
                                dispDebugLog("","SOCKET取得OK");
                                //SPP接続
                                if (conectSpp()) {
                                    //SPP接続OK
                                    dispDebugLog("","SPP 接続OK");
                                    if (sendSpp(mCmd)){
                                        // 後片付けして戻る
                                        intent = new Intent();
                                        intent.putExtra("RETCODE",1);
                                        setResult(RESULT_OK,intent);
                                    } else {
                                        dispDebugLog("","SPP 送信エラー");
                                        intent = new Intent();
                                        intent.putExtra("RETCODE",-1);
                                        intent.putExtra("ERRMSG","プリンタに送信出来ません。");
                                        setResult(RESULT_OK,intent);
                                    }
                                } else {
                                    //SPP 接続エラー
                                    dispDebugLog("","SPP 接続エラー");
                                    intent = new Intent();
                                    intent.putExtra("RETCODE",-1);
                                    intent.putExtra("ERRMSG","プリンタに接続出来ません。");
                                    setResult(RESULT_OK,intent);
                                }
                            }else{
                                //SOCKETが使えないエラー
                                dispDebugLog("","SOCKET取得エラー");
                                intent = new Intent();
                                intent.putExtra("RETCODE",-1);
                                intent.putExtra("ERRMSG","Bluetoothが使用出来ませんでした。");
                                setResult(RESULT_OK,intent);
                            }

                            runOnUiThread(mFinish);
                        }
                    }).start();

                }else{
                    dispDebugLog("onActivityResult:","99:NG");
                    //NGの場合
                    intent = new Intent();
                    intent.putExtra("RETCODE",-1);
                    intent.putExtra("ERRMSG","Bluetooth使用が拒否されました。");
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
            default:
                dispDebugLog("onActivityResult:","default:" + requestCode);
        }
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (mBtSocket != null) {
                mBtSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //パーミッションチェック
    private void checkPermissions() {
        List<String> permission = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            //12以上
            int hasBltConnectPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            if (hasBltConnectPermission != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            int hasBltScanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            if (hasBltScanPermission != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }
        if (! permission.isEmpty()) {
            //権限の無い物があった
            dispDebugLog("パーミッションチェック","無いから確認する");
            ActivityCompat.requestPermissions(this, permission.toArray(new String[0]), REQUEST_MULTI_PERMISSIONS);
        }else{
            //確認して有った場合
            dispDebugLog("パーミッションチェック","既に有る");
            onOffCheckBD();
        }
    }

    //SPP送信処理
    private boolean sendSpp(String pCmd){
        // 戻り値
        boolean result = false;

        try {
            mOutput.write(pCmd.getBytes("SJIS"));
            mOutput.flush();
            dispDebugLog("受信バイト", "" + mInput.available());
            /* プリンタからの受信を待つ間のスリープ(ミリ秒) */
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                /* Do nothing. */
            }

            dispDebugLog("受信バイト", "" + mInput.available());
            byte buf[] = new byte[1024];
            //応答が無いプリンタで止まらないよう、届いている時だけ読む
            if (mInput.available() > 0) {
                mInput.read(buf);
            }
            dispDebugLog("受信DATA", buf[0] + " ");
            mOutput.close();

            // 正常終了
            // プリンターへの送信FLAG
            result = true;

        } catch (IOException e) {
            e.printStackTrace();

        }


        return result;
    }

    //SPP接続処理
    private boolean conectSpp(){
        boolean result = false;

        dispDebugLog("","接続開始");

        try {


            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                dispDebugLog("パーミッション3","＝＝＝＞ONかな?");

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                    //12以上なのでリジェクトの実装

                    return result;
                }else{
                    //従来通り
                    mBtSocket.connect();
                    dispDebugLog("パーミッション3","ONかな1?");
                    //ストリームのアドレスを取得する
                    mOutput = mBtSocket.getOutputStream();
                    dispDebugLog("パーミッション3","ONかな2?");
                    // 読み取り専用ストリーム
                    mInput = mBtSocket.getInputStream();
                    dispDebugLog("パーミッション3","ONかな3?");

                }

            }else {
                //OK
                mBtSocket.connect();
                dispDebugLog("パーミッション3","ONかな1?");
                //ストリームのアドレスを取得する
                mOutput = mBtSocket.getOutputStream();
                dispDebugLog("パーミッション3","ONかな2?");
                // 読み取り専用ストリーム
                mInput = mBtSocket.getInputStream();
                dispDebugLog("パーミッション3","ONかな3?");

            }

            //接続OKのフラグを立てる
            result = true;

        } catch (IOException e) {
            dispDebugLog("パーミッション3","え接続エラー");
            e.printStackTrace();
        }

        return result;
    }

    //Socket取得処理
    private boolean getBdSocket(){
        boolean result = false;
        //Bluetoothのアダプタを取得する
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //BluetoothのアドレスをBluetooth_SPP形式に変換
        String mac = mBdAdr.substring(0,2) + ":";
        mac += mBdAdr.substring(2,4) + ":";
        mac += mBdAdr.substring(4,6) + ":";
        mac += mBdAdr.substring(6,8) + ":";
        mac += mBdAdr.substring(8,10) + ":";
        mac += mBdAdr.substring(10,12);

        dispDebugLog("Bluetothアドレス=>",mac);
        mBtDevice = mBluetoothAdapter.getRemoteDevice(mac);

        try {


            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                dispDebugLog("パーミッション1","?");

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
                    //12以上なのでリジェクトの実装

                    return result;
                }else{
                    //従来通り

                    mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                }

            }else {
                //OK
                mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

            }

            //Socket 取得
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    //Blutooth OFF/ONチェック処理
    private void onOffCheckBD(){

        //Bluetooth 起動確認
        boolean mBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();

        if (!mBluetoothEnabled) {
            //BLUETOOTH OFF
            dispDebugLog("Bluetooth OFF","になってる");
            // Bluetooth有効化のダイアログを表示
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                dispDebugLog("パーミッション要求","NGかな ?????");
            }
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);


        } else {
            // Bluetooth On
            dispDebugLog("Bluetooth ON","になってる");
            // 接続と送信は待つので、UIスレッドを止めないよう別スレッドで行う
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    //Socket取得処理
                    if (getBdSocket()){
                        //Socket取得成功
                        dispDebugLog("","SOCKET取得OK");
                        //SPP接続
                        if (conectSpp()) {
                            //SPP接続OK
                            dispDebugLog("","SPP 接続OK");
                            //送信
                            if (sendSpp(mCmd)){
                                //正常送信
                                intent = new Intent();
                                intent.putExtra("RETCODE",1);
                                setResult(RESULT_OK,intent);
                            } else {
                                dispDebugLog("","SPP 送信エラー");
                                intent = new Intent();
                                intent.putExtra("RETCODE",-1);
                                intent.putExtra("ERRMSG","プリンタに送信出来ません。");
                                setResult(RESULT_OK,intent);
                            }
                        } else {
                            //SPP 接続エラー
                            dispDebugLog("","SPP 接続エラー");
                            intent = new Intent();
                            intent.putExtra("RETCODE",-1);
                            intent.putExtra("ERRMSG","プリンタに送信出来ません。");
                            setResult(RESULT_OK,intent);
                        }
                    }else{
                        //SOCKETが使えないエラー
                        dispDebugLog("","SOCKET取得エラー");
                        intent = new Intent();
                        intent.putExtra("RETCODE",-1);
                        intent.putExtra("ERRMSG","Bluetoothが使用出来ませんでした。");
                        setResult(RESULT_OK,intent);
                    }

                    // 後片付けして戻る
                    runOnUiThread(mFinish);
                }
            }).start();
        }
    }

    //SBPL印刷コマンド作成
    private String mkSbpl() {
        String cmd = "";

        cmd = "\u0002\u001bA";
        cmd += "\u001b";
        cmd += "P00";
        cmd += "\u001b";
        cmd += "KC1";
        cmd += "\u001b";
        cmd += "L0202";
        cmd += "\u001b";
        cmd += "V1";
        cmd += "\u001b";
        cmd += "H164";
        cmd += "\u001b";
        cmd += "K8B";
        cmd += "現品票" ;
        cmd += "\u001b";
        cmd += "V48";
        cmd += "\u001b";
        cmd += "H1";
        cmd += "\u001b";
        cmd += "K8B";
        cmd += "品番:" ;
        cmd += mHinban;
        cmd += "\u001b";
        cmd += "V96";
        cmd += "\u001b";
        cmd += "H1";
        cmd += "\u001b";
        cmd += "K8B";
        cmd += "品名:" ;
        cmd += mHinmei;
        cmd += "\u001b";
        cmd += "V144";
        cmd += "\u001b";
        cmd += "H1";
        cmd += "\u001b";
        cmd += "K8B";
        cmd += "数量:" ;
        cmd += mQty;
        cmd += "\u001b";
        cmd += "V192";
        cmd += "\u001b";
        cmd += "H178";       //バーコード位置(左端からの距離)
        cmd += "\u001b";
        cmd += "2D30,M,04,1,0";
        cmd += "\u001b";
        String qty = "" + mQty;
        cmd += "DN" + qty.length() + "," + qty;
        cmd += "\u001b";
        cmd += "Q1";
        cmd += "\u001b";
        cmd += "Z";
        cmd += "\u0003";

        return cmd ;

    }


    private void getIntentData() {

        Intent intent =  getIntent();

        mHinban = intent.getStringExtra("HINBAN");
        mHinmei = intent.getStringExtra("HINMEI");
        mQty = intent.getStringExtra("QTY");
        mBdAdr = intent.getStringExtra("BDADR");

        dispDebugLog("getIntentData:",mHinban);
        dispDebugLog("getIntentData:",mHinmei);
        dispDebugLog("getIntentData:",mQty);
        dispDebugLog("getIntentData:",mBdAdr);

    }

    //処理中表示処理
    private void dispImportNow() {
        TextView textView = findViewById(R.id.textView1401);
        blinkText(textView, 1000, 500);
    }

    private void blinkText(TextView textView, long msBlink, long msDel) {
        Animation anim;
        anim = new AlphaAnimation(0,1) ;   //アニメーションクラスのインスタンス化
        anim.setDuration(msBlink);      //所有時間＝アニメーションの時間
        anim.setStartOffset(msDel);      //開始タイミングを遅らせる
        anim.setRepeatMode(Animation.REVERSE);   //繰り返しの仕方＝反転
        anim.setRepeatCount(Animation.INFINITE);  //繰り返し回数無限大
        // 開始
        textView.startAnimation(anim);
    }

    @Override
    public void onBackPressed() {
        //バックキー処理をしない
        return;
    }

    private void dispDebugLog(String pTitle,String pMsg){
        Log.d(pTitle, pMsg);
    }

}
