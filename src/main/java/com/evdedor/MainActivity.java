package com.evdedor;

import androidx.appcompat.app.AppCompatActivity;

/** The phone's main screen, where startup ends; its screens are not part of this code. */
public class MainActivity extends AppCompatActivity {
}
