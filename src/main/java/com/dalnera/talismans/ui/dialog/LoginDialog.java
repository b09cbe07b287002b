/*
 * Collects a username and password in a titleless dialog and hands them, with the follow checkbox
 * state, to the listener given at construction. The constructor flag decides whether the follow
 * checkbox and privacy notice are visible. onCreate inflates the layout, finds the views and
 * routes the login button to this dialog's onClick. That method checks both fields and calls the
 * listener and dismisses only when neither is empty.
 */
package com.dalnera.talismans.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.globalshoutout.ApiUrls;
import com.dalnera.talismans.util.AppUtils;

public class LoginDialog extends Dialog implements View.OnClickListener {

    private LoginDialogListener listener;
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox followCheckBox;
	/**
	 * Fixed at construction and read once in onCreate to set visibility of the checkbox and the
	 * privacy notice.
	 */
	private final boolean showFollowOption;
	private TextView privacyView;

	public interface LoginDialogListener {
        /**
         * follow is read from the checkbox even when it is hidden, so it then reports the layout's
         * default checked state.
         */
        void onLogin(String username, String password, final boolean follow);
    }

    public LoginDialog(Context context, LoginDialogListener listener, boolean showFollowOption) {
        super(context);
        this.listener = listener;
        this.showFollowOption = showFollowOption;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        TextView loginButton = (TextView) findViewById(R.id.login);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        followCheckBox = (CheckBox) findViewById(R.id.cb_follow_us);
        privacyView = (TextView) findViewById(R.id.privacy_msg);

		if (!showFollowOption){
			followCheckBox.setVisibility(View.GONE);
			privacyView.setVisibility(View.GONE);
		} else {
			followCheckBox.setVisibility(View.VISIBLE);
			privacyView.setVisibility(View.VISIBLE);
		}

        loginButton.setOnClickListener(this);
		// Styling failures are logged and swallowed so the dialog still opens with the layout's
		// default text.
		try {
			privacyView.setTextColor(ContextCompat.getColor(App.appContext, R.color.white));
			privacyView.setText(Html.fromHtml("<font color=\"white\">By logging in, you agree to our <u><font color=\"blue\">Privacy Policy</font></u></font>."));
		} catch (Exception e){
			Crashlytics.logException(e);
		}

		// A tap anywhere on the notice opens the URL from ApiUrls.getTumblrUrl().
		privacyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrl(getContext(), ApiUrls.getTumblrUrl());
			}
		});
    }

    @Override
    public void onClick(View v) {
        // Username is checked first: if both fields are empty, only the username field shows the
        // error until it is filled.
        if (TextUtils.isEmpty(usernameInput.getText().toString())) {
            usernameInput.setError("Error");
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setError("Error");
        } else {
            // The listener runs before dismiss, so the dialog is still showing while onLogin
            // executes.
            listener.onLogin(usernameInput.getText().toString(), passwordInput.getText().toString(), followCheckBox.isChecked());
            dismiss();
        }
    }
}
