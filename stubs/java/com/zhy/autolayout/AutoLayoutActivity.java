/*
 * Stand-in for the screen-adaptation library com.zhy.autolayout (AutoLayoutActivity). It is not the
 * real library: here it is a plain AppCompatActivity and adapts nothing.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
