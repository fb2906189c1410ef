/* Stand-in for the more-games screen: it lists the entries of its "moreJson" extra, one line each, as they come. */
package com.moregameUI;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

public class moregame extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView list = new TextView(this);
		String[] entries = getIntent().getStringArrayExtra("moreJson");
		if (entries != null) {
			list.setText(TextUtils.join("\n", entries));
		}
		setContentView(list);
	}
}
