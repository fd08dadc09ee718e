/*
 * Screen that StartActivity opens on Back just before it finishes. It shows only the
 * activity_back_dialog layout.
 */
package com.welrovia.bhojpuridhamaka;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BackDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_dialog);
    }
}
