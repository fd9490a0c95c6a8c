/*
 * Builds its screen in code, not from a layout: one TextView filled from the string resource
 * R.string.help is the whole content view.
 */
package com.dorlario.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the app's help text. */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.help);
        setContentView(textView);
    }
}
