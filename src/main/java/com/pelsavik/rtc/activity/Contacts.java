/*
 * Declares an empty activity with no layout or behavior of its own.
 */
package com.pelsavik.rtc.activity;

import androidx.appcompat.app.AppCompatActivity;

public class Contacts extends AppCompatActivity {
}
