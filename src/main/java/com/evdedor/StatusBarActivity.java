package com.evdedor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedor.classes.AllFunction;

/**
 * Base of the app's full screens: they open in the theme (status and action bar colours) that
 * the user chose.
 */
public class StatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AllFunction.applyTheme(this);
        super.onCreate(savedInstanceState);
    }
}
