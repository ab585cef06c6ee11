/*
 * Asks whether to leave the app. MainActivity.onBackPressed starts it for result 5: yes returns
 * RESULT_OK with the "code" extra "11", after which MainActivity finishes; no just closes it.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ExitAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        findViewById(R.id.btn_Yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("code", "11");
                setResult(RESULT_OK, i);
                finish();
            }
        });
        findViewById(R.id.btn_No).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
