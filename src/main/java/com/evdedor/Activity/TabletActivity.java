package com.evdedor.Activity;

import androidx.appcompat.app.AppCompatActivity;

/** The tablet's main screen, where startup ends; its screens are not part of this code. */
public class TabletActivity extends AppCompatActivity {
}
