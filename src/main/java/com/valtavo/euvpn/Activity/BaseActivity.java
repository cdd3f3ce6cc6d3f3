package com.valtavo.euvpn.Activity;

import androidx.appcompat.app.AppCompatActivity;

// Base of the old version's screens
public class BaseActivity extends AppCompatActivity {
}
