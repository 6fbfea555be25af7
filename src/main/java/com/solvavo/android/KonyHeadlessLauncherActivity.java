/*
 * Forwards the intent that started it, extras and data included, to the main activity class named
 * by KonyMain, then finishes so only that activity stays on the back stack.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class KonyHeadlessLauncherActivity extends AppCompatActivity {
    private static String TAG = "KonyHeadlessLauncherActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KonyApplication.getInstance().log(0, TAG, "onCreate is called");
        super.onCreate(savedInstanceState);
        // Launch the entry activity along with the data on this intent.
        Intent intent = getIntent();
        // The incoming intent is reused, so only its target component changes before it is
        // relaunched.
        intent.setClassName(this, getMainActivityClassName());
        startActivity(intent);
        finish();
    }

    public String getMainActivityClassName() {
        return KonyMain.getMainActivityClassName();
    }

}
