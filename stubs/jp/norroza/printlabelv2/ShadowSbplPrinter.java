/*
 * Replaces BluetoothDevice under Robolectric with a printer that records every byte sent to its
 * RFCOMM sockets and, while answering, writes back 0x06 after each 0x03; with power off,
 * connecting blocks and the socket closes after two seconds.
 */
package jp.norroza.printlabelv2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 代替品(スタンドイン): Bluetooth の SBPL ラベルプリンタ。実機が無いので、Robolectric の
 * BluetoothDevice の shadow として、RFCOMM ソケットに送られたバイトを受け取り、保持する。
 * ETX(0x03)で終わる印刷データを受け取るたびに ACK(0x06)を1バイト返す。接続ごとに新しいソケットで答える。
 * 電源を切ると接続はページタイムアウトまで待ってから失敗し、応答を止めると ACK を返さない。
 * 試験で @Config(shadows = ShadowSbplPrinter.class) として使う。
 */
@Implements(BluetoothDevice.class)
public class ShadowSbplPrinter extends ShadowBluetoothDevice {

    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    //ページタイムアウト(実機の約5秒を試験用に2秒へ縮めた)
    private static final long PAGE_TIMEOUT_MS = 2000;

    private static volatile boolean powerOn = true;
    private static volatile boolean answers = true;

    /**
     * The uuid argument is ignored, so any service UUID reaches the same printer, unlike Android,
     * where connecting looks up that UUID's service record on the remote device.
     */
    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // 実機のプリンタと同じく、接続ごとに専用のソケットとプリンタ側スレッドを作る
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        final InputStream in = shadow.getOutputStreamSink();
        final OutputStream out = shadow.getInputStreamFeeder();

        if (!powerOn) {
            // 電源の切れたプリンタ: 接続はページタイムアウトまで待たされ、ソケットが閉じて失敗する
            shadow.blockConnect();
            final BluetoothSocket off = socket;
            Thread page = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(PAGE_TIMEOUT_MS);
                        off.close();
                    } catch (InterruptedException | IOException e) {
                        // 試験の終わりで止められた
                    }
                }
            });
            page.setDaemon(true);
            page.start();
            return socket;
        }

        // プリンタ側: 接続が閉じられるまで受信し、ETX ごとに ACK を返す
        Thread printer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int b;
                    while ((b = in.read()) != -1) {
                        received.write(b);
                        if (b == 0x03 && answers) {
                            out.write(0x06);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // 接続が切れたら終わる
                }
            }
        });
        printer.setDaemon(true);
        printer.start();
        return socket;
    }

    /**
     * これまでに受け取ったバイト
     */
    public static byte[] received() {
        return received.toByteArray();
    }

    /**
     * プリンタの電源を入れる・切る
     */
    public static void setPowerOn(boolean on) {
        powerOn = on;
    }

    /**
     * 印刷データに ACK を返すかどうか
     */
    public static void setAnswers(boolean answer) {
        answers = answer;
    }

    /**
     * 受け取ったバイトを捨て、電源を入れて応答する状態に戻す(試験ごとに呼ぶ)
     */
    public static void reset() {
        received.reset();
        powerOn = true;
        answers = true;
    }
}
