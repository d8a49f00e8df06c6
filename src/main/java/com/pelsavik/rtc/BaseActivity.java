/*
 * Base for activities that use the database: onCreate stores the application context and
 * initialises the shared DBManager with it, so subclasses can use db after calling super.onCreate.
 */
package com.pelsavik.rtc;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavik.rtc.database.DBManager;

/**
 * Gives its subclasses the application context and an initialised DBManager.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mAppContext;
    protected DBManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getApplicationContext();
        db = DBManager.getInstance();
        db.init(mAppContext);
    }
}
