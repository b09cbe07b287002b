/*
 * Base activity that gives subclasses a Handler and one ProgressDialog, both created in onCreate,
 * plus isAlive for checking before late callbacks touch the UI. showProgress and hideProgress post
 * their work to the handler, so any thread may call them. onDestroy drops pending posts, so a
 * queued show cannot run after destruction, then dismisses the dialog.
 */
package com.dalnera.talismans.core;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected Handler handler;

    private boolean destroyed;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        super.onDestroy();
    }

    public boolean isAlive() {
        return !isFinishing() && !destroyed;
    }

    protected void showProgress(String msg) {
        handler.post(() -> {
            progressDialog.setMessage(msg);
            progressDialog.show();
        });
    }

    protected void hideProgress() {
        handler.post(() -> progressDialog.dismiss());
    }
}
