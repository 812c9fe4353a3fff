/*
 * Builds the About box when the dialog is created, by asking the package manager for this app's
 * version name and formatting it into the about_text resource, shown as the dialog's only view.
 */
package com.jalremex.callthrough;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Says what the app is, with its version.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the lookup throws, the dialog still opens, formatted with this initial value.
		String version = "";
		try {
			version = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView text = new TextView(getContext());
		text.setPadding(32, 32, 32, 32);
		text.setText(getContext().getString(R.string.about_text, version));
		setContentView(text);
	}
}
