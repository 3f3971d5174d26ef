/*
 * Asks whether to resend a failed print: it shows the text passed in MSG and closes with
 * RESULT_OK, carrying RETCODE 1 for button1501 or -1 for button1502. Back does nothing, so these
 * two buttons are the only way out.
 */
package jp.norroza.printlabelv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Resend or abort after a failed print. It shows the error in MSG, and returns RETCODE 1 for
 * resend or RETCODE -1 for abort with RESULT_OK.
 */
public class ReSendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_send);

        TextView textView1501 = findViewById(R.id.textView1501);
        textView1501.setText(getIntent().getStringExtra("MSG"));

        setLisners();
    }

    /**
     * Back is disabled.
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

        Button button1501 = findViewById(R.id.button1501);
        Button button1502 = findViewById(R.id.button1502);

        button1501.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //再送
                retCode(1);
            }
        });

        button1502.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //中止
                retCode(-1);
            }
        });
    }

    /**
     * Both buttons finish through here, so resultCode is RESULT_OK either way and the caller must
     * branch on RETCODE alone.
     */
    private void retCode(int code) {
        Intent data = new Intent();
        data.putExtra("RETCODE", code);
        setResult(RESULT_OK, data);
        finish();
    }
}
