package com.music.free.player.mp3;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.service.ClearDataService;

/**
 * Splash Activity
 * 
 * 
 */
public class SplashActivity extends Activity {

	/**
	 * Password Dialog
	 */
	private void showPasscodeDialog() {

		/**
		 * Typeface
		 */
		Typeface typeface = AppState.getTypeface();

		/**
		 * Dialog
		 */
		final Dialog dialog = new Dialog(SplashActivity.this);

		// This must come before setContentView below, because requesting a window feature after
		// content is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/**
		 * No Dismiss on Touch Outside
		 */
		dialog.setCanceledOnTouchOutside(false);

		/**
		 * Back Cancels the Dialog and, like the Cancel Button, Finishes the Splash
		 */
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				SplashActivity.this.finish();
			}
		});

		dialog.setContentView(R.layout.custom_passcode_dialog);

		/**
		 * Dialog Width is Full Screen
		 */
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		/**
		 * Title Bar RelativeLayout
		 */
		RelativeLayout titlebarRelativeLayout = (RelativeLayout) dialog
				.findViewById(R.id.title_relativelayout);

		titlebarRelativeLayout.setBackgroundColor(getResources().getColor(
				R.color.orange_color));

		/**
		 * Top Cancel Button
		 */
		TextView dialogCancelTextView = (TextView) dialog
				.findViewById(R.id.cancel_textview);

		dialogCancelTextView.setTypeface(typeface);

		/**
		 * Cancel Button Click Listener to Dismiss Dialog
		 */
		dialogCancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel finishes the splash too, so the app closes without reaching MainActivity.
				SplashActivity.this.finish();
			}
		});

		/**
		 * Passcode Name TextView
		 */
		TextView passcodeTextView = (TextView) dialog
				.findViewById(R.id.passcode_textview);

		passcodeTextView.setTypeface(typeface);

		/**
		 * Passcode Title TextView
		 */
		TextView passcodeTitleTextView = (TextView) dialog
				.findViewById(R.id.password_title_textview);

		passcodeTitleTextView.setTypeface(typeface);

		/**
		 * First Passcode Number EditText
		 */
		final EditText passcode1EditText = (EditText) dialog
				.findViewById(R.id.passcode1_edittext);

		/**
		 * Second Passcode Number EditText
		 */
		final EditText passcode2EditText = (EditText) dialog
				.findViewById(R.id.passcode2_edittext);

		/**
		 * Third Passcode Number EditText
		 */
		final EditText passcode3EditText = (EditText) dialog
				.findViewById(R.id.passcode3_edittext);

		/**
		 * Fourth Passcode Number EditText
		 */
		final EditText passcode4EditText = (EditText) dialog
				.findViewById(R.id.passcode4_edittext);

		/**
		 * Done Action on the Last Field Validates the Passcode and Enters the
		 * Application
		 */
		passcode4EditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the Done action of the fourth field validates. Other actions fall through
				// to return false.
				if(actionId==EditorInfo.IME_ACTION_DONE){

					// The four texts are joined in field order and compared exactly with the saved
					// value, e.g. "1", "2", "3", "4" must match "1234".
					String passcode1 = passcode1EditText.getText().toString();

					String passcode2 = passcode2EditText.getText().toString();

					String passcode3 = passcode3EditText.getText().toString();

					String passcode4 = passcode4EditText.getText().toString();

					// Focus moves to the first empty field, and nothing is validated until all
					// four hold text.
					if (passcode1.equals("")) {
						passcode1EditText.requestFocus();
					} else if (passcode2.equals("")) {
						passcode2EditText.requestFocus();
					} else if (passcode3.equals("")) {
						passcode3EditText.requestFocus();
					} else if (passcode4.equals("")) {
						passcode4EditText.requestFocus();
					}

					else {

						/**
						 * Input Passcode
						 */
						String inputPasscode = passcode1 + passcode2 + passcode3
								+ passcode4;

						/**
						 * Saved Passcode
						 */
						String savedPasscode = AppState
								.getSavedPasswordValue(getApplicationContext());

						/**
						 * Validate Input Passcode with Saved Passcode, if same
						 * it will forward to Main Activity
						 */
						if (inputPasscode.equals(savedPasscode)) {

							// The keyboard is hidden before the dialog is dismissed, while the
							// field's window token is still attached.
							InputMethodManager imm = (InputMethodManager) SplashActivity.this
									.getSystemService(Service.INPUT_METHOD_SERVICE);

							/**
							 * Hide Virtual Keyboard in Dialog
							 */
							imm.hideSoftInputFromWindow(
									passcode4EditText.getWindowToken(), 0);

							/**
							 * Dismiss Dialog
							 */
							dialog.dismiss();

							/**
							 * Forward to Next Activity
							 */
							Intent i = new Intent(SplashActivity.this,
									MainActivity.class);

							SplashActivity.this.startActivity(i);

							// Finishing after starting MainActivity keeps the splash off the back
							// stack.
							SplashActivity.this.finish();
						}

						/**
						 * Input and Saved Passcode are Not Same, Clear all
						 * EditText
						 */
						else {

							// A wrong passcode clears all four fields and restarts entry at the
							// first one.
							passcode1EditText.setText("");
							passcode2EditText.setText("");
							passcode3EditText.setText("");
							passcode4EditText.setText("");

							passcode1EditText.requestFocus();

							Toast.makeText(getApplicationContext(),
									"Enter Valid Password", Toast.LENGTH_LONG)
									.show();
						}
					}
				}
				
				// False is returned even after the passcode was handled, so the action is never
				// reported as consumed.
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * onCreate Method of Activity Initially called
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppState.debugMode = true;

		setContentView(R.layout.activity_splash);

		/**
		 * Start Music Clear Play List Song Process in Background
		 */
		startService(new Intent(getApplicationContext(), ClearDataService.class));

		/**
		 * Handler to Execute the Code after 2 Second (2000 ms)
		 */
		new Handler().postDelayed(new Runnable() {

			/**
			 * Run
			 */
			@Override
			public void run() {

				// This runs on the main thread after the 2000 ms delay, unless Back has finished
				// the splash meanwhile. With a password set the dialog gates entry; otherwise
				// MainActivity opens directly.
				if (isFinishing()) {
					return;
				}
				if (AppState.isPasswordEnabled(getApplicationContext())) {

					/**
					 * Password Dialog
					 */
					showPasscodeDialog();
				} else {

					/**
					 * Forward to Next Activity
					 */
					Intent i = new Intent(SplashActivity.this,
							MainActivity.class);

					SplashActivity.this.startActivity(i);

					// As after a correct passcode, the splash is finished so Back does not return
					// to it.
					SplashActivity.this.finish();
				}
			}
		}, 2000L);
	}

}
