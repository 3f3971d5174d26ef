/*
 * Shows the message from the ERRMSG extra, vibrates and plays a tone sequence to alert the
 * operator, and stays open until its single button is pressed. The back key is swallowed, so that
 * button is the only way out, and it returns RESULT_OK with an empty ERRMSG. The ToneGenerator
 * created in onCreate is kept in a field so onDestroy can release it.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrActivity extends AppCompatActivity {

    //ブザー(画面を閉じる時に解放する)
    private ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_err);

        dispErrMsg();

        setLisners();

        vibOn();

        bzrNgOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where bzrNgOn caught an exception before assigning the
        // field.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }

    /**
     * Empty override disables the back key, so the message can only be dismissed with button9001.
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

        Button button9001 = findViewById(R.id.button9001);
        button9001.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callers shown here open this screen with startActivity rather than
                // startActivityForResult, so they do not read this result.
                String msg="";

                Intent data =new Intent();
                data.putExtra("ERRMSG",msg);
                setResult(RESULT_OK,data);
                finish();
            }
        });

    }
    //##################################################################
    //
    // エラー画面表示
    //
    //##################################################################
    private void dispErrMsg() {
        Intent intent = getIntent();
        String msg = intent.getStringExtra("ERRMSG");

        TextView textView9002 = findViewById(R.id.textView9002);
        textView9002.setText(msg);
    }

    //##################################################################
    //
    // バイブレーションON
    //
    //##################################################################
    private void vibOn() {
        try {   //エラー回避
            // Any exception, such as a missing vibrator service, is swallowed so the error screen
            // still appears.
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // One continuous vibration of 2500 ms, only on hardware that reports a vibrator.
                vibrator.vibrate(2500);
            }
        } catch (Exception e) {}
    }

    //##################################################################
    //
    // ブザーON
    //
    //##################################################################
    private void bzrNgOn() {
        try {
            // Uses the DTMF stream at maximum volume; exceptions from creating or starting the
            // generator are swallowed and the screen stays silent.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
            // Alternates two DTMF tones, each call asking for 500 ms.
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 500);
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 500);
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 500);
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 500);
            toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 500);

        } catch (Exception e) {}
    }
}
