/*
 * Displays the server list screen by inflating its layout when the activity is created.
 */
package com.valtavo.euvpn.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.euvpn.R;

public class ServerListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView so the AppCompat base class can set up the window first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
    }

}
