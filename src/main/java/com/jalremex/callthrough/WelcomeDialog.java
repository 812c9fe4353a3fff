/*
 * Shows the welcome layout and enables the confirm button only while the agree check box is
 * ticked. Confirm reports true to MainActivity.set_welcome_confirmed and leave reports false; both
 * then dismiss the dialog.
 */
package com.jalremex.callthrough;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class WelcomeDialog extends Dialog {
 /**
  * Static, so every instance reports to the activity passed to the most recently constructed
  * dialog.
  */
 private  static MainActivity mContext= null;
	public WelcomeDialog( MainActivity context  ) {
		super(  context );
		mContext = context;
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
	 
		setContentView(R.layout.welcome);

		final Button okButton=(Button) findViewById(R.id.id_welcome_confirm);
		// Starts disabled; the check box listener below sets it to match the box each time the box
		// is clicked.
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mContext.set_welcome_confirmed(true);	
				WelcomeDialog.this.dismiss();				
			}
		});

		final CheckBox  chkBox= (CheckBox) findViewById(R.id.id_agree);
		chkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				boolean enabled=chkBox.isChecked();				
				okButton.setEnabled(enabled);						
			}
		});
		
		
		Button leaveButton=(Button) findViewById(R.id.id_welcome_leave);
		leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mContext.set_welcome_confirmed(false);
				WelcomeDialog.this.dismiss();		
			}
		});
		
		
	}
}
