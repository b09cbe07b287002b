/*
 * Shows a dialog that puts one message string into the text view of the dialog_global_shoutout
 * layout and widens the window to the full screen width.
 */
package com.dalnera.talismans.globalshoutout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnera.talismans.R;

public class GlobalShoutoutDialog extends Dialog {

    private String message;

    public GlobalShoutoutDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_global_shoutout);

        TextView text = findViewById(R.id.text);
        // A null message shows as empty text.
        text.setText(message);

        // Width matches the parent so the message spans the screen, and height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
