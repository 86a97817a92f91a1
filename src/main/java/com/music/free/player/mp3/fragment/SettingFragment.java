package com.music.free.player.mp3.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.music.free.player.mp3.MainActivity;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.database.AppState;

/**
 * Settings screen for the theme color, the support mail, sharing and the app passcode switch. The
 * three tappable rows are routed through onClick at the end of the class.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	private String logTag = "Musify";
	private boolean debugMode = AppState.logEnabled;
	private Context appContext;
	private TextView themeColorTextView = null;
	/**
	 * passcode holds the first entry or the saved code, and confirmPasscode holds the
	 * confirmation. Both are null when no code is set or being entered.
	 */
	private String passcode = null, confirmPasscode = null;
	private Typeface typeface;
	private Switch passcodeSwitch = null;
	/**
	 * True while the passcode dialog waits for the second entry of a code.
	 */
	private boolean passcodeConfirming = false;

	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		/* get setting layout view object */
		View layoutView = inflater.inflate(R.layout.fragment_setting, container,
				false);
		/* call setup views method */
		setupViews(layoutView);
		/* returns layout view */
		return layoutView;
	}

	/**
	 * Method applies the current theme color to the setting and main views.
	 */
	private void applyThemeColor() {
		/* get theme color code */
		int row_selector_color = AppState.getColor();
		/* set theme color to background color for theme color */
		themeColorTextView.setBackgroundColor(row_selector_color);
		/* get music image view object */
		ImageView musicImageView = (ImageView) getActivity()
				.findViewById(R.id.music_imageview);
		/* set row selected color to music image view */
		musicImageView.setColorFilter(row_selector_color);
		/* refresh menu for color changes */
		MainActivity.refreshMenu();
		/* get menu icon */
		Drawable menu_icon = getResources().getDrawable(R.drawable.menu);
		/* create and set color filter to menu icon */
		menu_icon.setColorFilter(row_selector_color, PorterDuff.Mode.SRC_ATOP);
		/* set colored menu icon on action bar */
		getActivity().getActionBar().setIcon(menu_icon);
	}

	/**
	 * Method sends support email.
	 */
	private void sendSupportEmail() {
		/* create intent with send action to send email */
		Intent email = new Intent(Intent.ACTION_SEND);
		/* add support email address, empty subject and text */
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@mail.example" });
		// EXTRA_EMAIL is given as a String array, the form mail clients read recipients from. The
		// subject and body are left empty for the user to fill in.
		email.putExtra(Intent.EXTRA_SUBJECT, "");
		email.putExtra(Intent.EXTRA_TEXT, "");
		/* set message type to sent email */
		email.setType("message/rfc822");
		/* starts activity to send email with chooser dialog */
		startActivity(Intent.createChooser(email, "Choose an email provider :"));
	}

	/**
	 * Method for share application information to others.
	 */
	private void shareApp() {
		// The store link is built from the running package name, so it always matches the
		// installed application id.
		String package_name = getActivity().getPackageName();
		/* create intent with send action */
		Intent email = new Intent(Intent.ACTION_SEND);
		/* add store link of the application as text */
		email.putExtra(Intent.EXTRA_EMAIL, "");
		email.putExtra(Intent.EXTRA_SUBJECT, "");
		email.putExtra(
				Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id="
						+ package_name + "&hl=en");
		/* set message type */
		email.setType("message/rfc822");
		/* starts activity with chooser dialog */
		startActivity(Intent.createChooser(email, "Choose an email provider :"));
	}

	/**
	 * Method shows theme color dialog
	 */
	private void showThemeColorDialog() {
		/* create dialog object and set view */
		final Dialog dialog = new Dialog(getActivity());
		/* request window feature to hide title bar */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* set not cancelable dialog */
		dialog.setCanceledOnTouchOutside(false);
		/* set content view for dialog */
		dialog.setContentView(R.layout.custom_theme_dialog);
		/* set dialog width and height as full screen */
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		/* get theme color code */
		int row_selector_color = AppState.getColor();
		/* get cancel text view and set click listener */
		TextView themeCancelTextView = (TextView) dialog
				.findViewById(R.id.cancel_textview);
		/* set button text color as a current theme color */
		themeCancelTextView.setTextColor(row_selector_color);
		/* apply custom font on cancel text view */
		themeCancelTextView.setTypeface(typeface);
		/* set onclick listener on dialog cancel text view */
		themeCancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* dismiss dialog */
				dialog.dismiss();
			}
		});
		/* get dialog theme linear layout object and set custom theme colors */
		LinearLayout themeColorsLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.color_linearlayout);
		/* get theme color code array from resource */
		final String[] stringArray = getResources().getStringArray(
				R.array.theme_color_code);
		// Each swatch gets its array index as view id, 0 to length minus 1, so the click handler
		// can look the color code back up. Color.parseColor throws IllegalArgumentException for an
		// entry it cannot parse. The height is set in pixels.
		if (stringArray != null) {
			/* add theme colors into linear layout in order */
			for (int i = 0; i < stringArray.length; i++) {
				/* create text view for color */
				TextView colortextview = new TextView(getActivity());
				/* set id to text view */
				colortextview.setId(i);
				/* set text view background color */
				colortextview.setBackgroundColor(Color.parseColor(stringArray[i]
						.toString()));
				/* set text view height */
				colortextview.setHeight(60);
				/* set text view width width */
				colortextview.setWidth(LayoutParams.MATCH_PARENT);
				/* add text view into theme color linear layout */
				themeColorsLinearLayout.addView(colortextview);
				/* set onclick listener for theme color text view */
				colortextview.setOnClickListener(new View.OnClickListener() {

					// The code is stored in memory through AppState.setColor before
					// applyThemeColor runs, because that method reads the color back through
					// AppState.getColor. The preference write keeps the choice across restarts.
					@Override
					public void onClick(View v) {
						/* get selected color position from linear layout */
						int selectedIndex = v.getId();
						if (debugMode) {
							Log.v(logTag, "Selected Color Position : "
									+ selectedIndex);
						}
						/*
						 * get theme color from array place on textview
						 * position
						 */
						String selectedColorCode = stringArray[v.getId()]
								.toString();
						/* store selected theme color code */
						AppState.setColor(selectedColorCode);
						/* save theme color code into shared preference */
						AppState.savePreference("color", selectedColorCode,
								appContext);
						/* apply selected theme color to main layout */
						applyThemeColor();
						/* dismiss dialog */
						dialog.dismiss();
					}
				});
			}
		}
		/* show color dialog */
		dialog.show();
	}

	/**
	 * Method to setup object of setting screen
	 * 
	 * @param layoutView
	 */
	private void setupViews(View layoutView) {
		AppState.advanceInteractionCount(true);
		((MainActivity) getActivity()).setAdVisibility(false);
		/* get application context */
		appContext = getActivity().getApplicationContext();
		/* get custom typeface */
		typeface = AppState.getTypeface();
		/* set custom font to page text */
		TextView pageTitile = (TextView) getActivity().findViewById(
				R.id.page_name_textview);
		/* set typeface to text views */
		pageTitile.setTypeface(typeface);
		/* set page title on text view */
		pageTitile.setText(getResources().getString(R.string.setting));
		/* get background art object and set visibility gone */
		ImageView musicImageView = AppState
				.getAddSongView();
		musicImageView.setVisibility(View.GONE);
		/* get background image view objects */
		ImageView imageBg = (ImageView) getActivity().findViewById(
				R.id.music_imageview);
		// Both background views are looked up on the activity and are null-checked before use.
		ImageView countryBg = (ImageView) getActivity().findViewById(
				R.id.country_imageview);
		/* show music background and hide country background */
		if (imageBg != null) {
			imageBg.setVisibility(View.VISIBLE);
		}
		if (countryBg != null) {
			countryBg.setVisibility(View.GONE);
		}
		/* get default theme color code */
		int selectedThemeColor = AppState.getColor();
		/* get theme color text view object and set default color */
		themeColorTextView = (TextView) layoutView
				.findViewById(R.id.theme_color_textview);
		/* set default color theme color text view */
		themeColorTextView.setBackgroundColor(selectedThemeColor);
		/* set onclick listener on theme color text view */
		themeColorTextView.setOnClickListener(this);
		/* apply custom font on different textviews */
		TextView themeTextView = (TextView) layoutView
				.findViewById(R.id.theme_textview);
		themeTextView.setTypeface(typeface);
		TextView supportTextView = (TextView) layoutView
				.findViewById(R.id.support_textview);
		supportTextView.setTypeface(typeface);
		/* set onclick listener to support text view */
		supportTextView.setOnClickListener(this);
		TextView tellFriendTextView = (TextView) layoutView
				.findViewById(R.id.tell_friend_textview);
		tellFriendTextView.setTypeface(typeface);
		RelativeLayout friendrelativeLayout = (RelativeLayout) layoutView
				.findViewById(R.id.tell_friend_relativelayout);
		friendrelativeLayout.setOnClickListener(this);
		TextView passcodeTextView = (TextView) layoutView
				.findViewById(R.id.passcode_textview);
		passcodeTextView.setTypeface(typeface);
		/* get passcode switch button object */
		passcodeSwitch = (Switch) layoutView.findViewById(R.id.passcode_switch);
		/* get current passcode status */
		boolean isPasscodeEnable = AppState.isPasswordEnabled(appContext);
		// With a saved code both strings start as that code, which routes the dialog into the
		// verification branch. Otherwise they stay null and the dialog asks for a new code.
		if (isPasscodeEnable) {
			/* set passcode switch state with current passcode */
			passcodeSwitch.setChecked(isPasscodeEnable);
			/* get password saved from shared preference */
			passcode = AppState.getSavedPasswordValue(appContext);
			/* set confirm password with saved password */
			confirmPasscode = passcode;
		}
		/* add onclick listener on passcode switch button */
		passcodeSwitch.setOnClickListener(new View.OnClickListener() {

			// The switch has already toggled by the time the click is delivered, so isChecked is
			// the requested state. The dialog decides whether it is saved, and cancelling resets
			// the switch from the stored flag.
			@Override
			public void onClick(View v) {
				/* get toggle button checked status */
				boolean isChecked = passcodeSwitch.isChecked();
				if (debugMode) {
					Log.v(logTag, "is Checked : " + isChecked);
				}
				/* display custom passcode dialog */
				showPasscodeDialog(isChecked);
			}
		});
	}

	/**
	 * Method set dialog for app passcode validation.
	 * 
	 * @param isChecked
	 */
	private void showPasscodeDialog(final boolean isChecked) {
		/* create dialog object and set view */
		final Dialog dialog = new Dialog(getActivity());
		/* request window feature to hide title bar */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* set not cancelable dialog */
		dialog.setCanceledOnTouchOutside(false);
		/* set content view for dialog */
		dialog.setContentView(R.layout.custom_passcode_dialog);
		/* set dialog width and height as full screen */
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		/* get theme color code */
		int row_selector_color = AppState.getColor();
		/* get title layout object and set custom theme color */
		RelativeLayout titleRelativeLayout = (RelativeLayout) dialog
				.findViewById(R.id.title_relativelayout);
		/* set title layout color with current selected color */
		titleRelativeLayout.setBackgroundColor(row_selector_color);
		/* get cancel text view object and set custom font */
		TextView passcodeCancelTextView = (TextView) dialog
				.findViewById(R.id.cancel_textview);
		/* set typeface to text views */
		passcodeCancelTextView.setTypeface(typeface);
		/* set onclick listener to cancel text view */
		passcodeCancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* dismiss dialog */
				dialog.dismiss();
				/* get saved passcode status */
				boolean passwordEnabled = AppState.isPasswordEnabled(appContext);
				/* set switch toggle with saved passcode */
				passcodeSwitch.setChecked(passwordEnabled);
				/* if saved password status is disabled then reset passcode */
				if (!passwordEnabled) {
					// Cancelling restores the switch from the saved flag. Only when no code is
					// saved is the in-progress entry dropped, so the next dialog starts from the
					// first-entry branch. With a saved code the strings are kept, so the code is
					// verified again, from its first entry.
					passcode = null;
					confirmPasscode = null;
				}
				passcodeConfirming = false;
			}
		});
		/* apply custom font to passcode validation dialog layout */
		TextView passcodeTextView = (TextView) dialog
				.findViewById(R.id.passcode_textview);
		passcodeTextView.setTypeface(typeface);
		final TextView passcodetitleTextView = (TextView) dialog
				.findViewById(R.id.password_title_textview);
		passcodetitleTextView.setTypeface(typeface);
		final EditText passcode1Edittext = (EditText) dialog
				.findViewById(R.id.passcode1_edittext);
		final EditText passcode2EditText = (EditText) dialog
				.findViewById(R.id.passcode2_edittext);
		final EditText passcode3EditText = (EditText) dialog
				.findViewById(R.id.passcode3_edittext);
		final EditText passcode4EditText = (EditText) dialog
				.findViewById(R.id.passcode4_edittext);
		/* set custom listener to passcode 4 edit text for password operations */
		passcode4EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The dialog is a small state machine driven by passcode, confirmPasscode and
					// passcodeConfirming. With no saved code both strings are null and this branch
					// takes the first entry. The next branch takes the confirmation. The final
					// branch handles a saved code, which has to be typed twice: once against
					// passcode and once against confirmPasscode.
					if (passcode == null && passcodeConfirming == false) {
						/* get entered code from dialogs */
						String code1 = passcode1Edittext.getText().toString();
						String code2 = passcode2EditText.getText().toString();
						String code3 = passcode3EditText.getText().toString();
						String code4 = passcode4EditText.getText().toString();
						/* check empty fields */
						if (code1.equals("")) {
							passcode1Edittext.requestFocus();
						} else if (code2.equals("")) {
							passcode2EditText.requestFocus();
						} else if (code3.equals("")) {
							passcode3EditText.requestFocus();
						} else if (code4.equals("")) {
							passcode4EditText.requestFocus();
						} else {
							// The code is the four fields joined in order, so entries 1, 2, 3 and
							// 4 give "1234". An empty field only moves focus there and leaves the
							// state unchanged.
							passcode = code1 + code2 + code3 + code4;
							if (debugMode) {
								Log.v(logTag, "Password entered");
							}
							passcodetitleTextView.setText(getResources().getString(
									R.string.confirm_password));
							passcode1Edittext.setText("");
							passcode2EditText.setText("");
							passcode3EditText.setText("");
							passcode4EditText.setText("");
							/* set focus to first text view */
							passcode1Edittext.requestFocus();
							/* set password confirming status */
							passcodeConfirming = true;
						}
					} else if (confirmPasscode == null
							&& passcodeConfirming == true) {
						/* get confirm entered password */
						String confirmCode1 = passcode1Edittext.getText()
								.toString();
						String confirmCode2 = passcode2EditText.getText()
								.toString();
						String confirmCode3 = passcode3EditText.getText()
								.toString();
						String confirmCode4 = passcode4EditText.getText()
								.toString();
						/* check empty fields */
						if (confirmCode1.equals("")) {
							passcode1Edittext.requestFocus();
						} else if (confirmCode2.equals("")) {
							passcode2EditText.requestFocus();
						} else if (confirmCode3.equals("")) {
							passcode3EditText.requestFocus();
						} else if (confirmCode4.equals("")) {
							passcode4EditText.requestFocus();
						} else {
							/* make confirm password */
							confirmPasscode = confirmCode1 + confirmCode2
									+ confirmCode3 + confirmCode4;
							if (debugMode) {
								Log.v(logTag, "Confirm password entered");
							}
							/* compare password and confirm password */
							if (passcode.equals(confirmPasscode)) {
								// When the switch is being turned off, both strings are cleared
								// first, so a null passcode is what gets saved as password_value
								// along with the false flag.
								if (!isChecked) {
									passcode = null;
									confirmPasscode = null;
								}
								/* save password into shared preference */
								AppState.savePreference(
										"password", isChecked,
										appContext);
								AppState.savePreference(
										"password_value", passcode,
										appContext);
								/* dismiss dialog */
								dialog.dismiss();
							} else {
								// Both entries are dropped, so the next entry starts a new code.
								passcode = null;
								confirmPasscode = null;
								/* alert for password not matched */
								Toast.makeText(
										appContext,
										"Password and ConfirmPassword not match.",
										Toast.LENGTH_LONG).show();
							}
							/* reset password confirming status */
							passcodeConfirming = false;
						}
					} else {
						String password1 = passcode1Edittext.getText()
								.toString();
						String password2 = passcode2EditText.getText()
								.toString();
						String password3 = passcode3EditText.getText()
								.toString();
						String password4 = passcode4EditText.getText()
								.toString();

						String inputPassword = password1 + password2
								+ password3 + password4;
						// A saved code is checked here. A match while not confirming clears the
						// fields and moves to the confirmation step, where confirmPasscode,
						// preloaded with the saved code, must match again before the new switch
						// state is stored.
						if (passcode.equals(inputPassword)
								&& passcodeConfirming == false) {
							passcodetitleTextView.setText(getResources().getString(
									R.string.confirm_password));
							passcode1Edittext.setText("");
							passcode2EditText.setText("");
							passcode3EditText.setText("");
							passcode4EditText.setText("");
							/* set focus to first text view */
							passcode1Edittext.requestFocus();
							/* set password confirming status */
							passcodeConfirming = true;
						} else if (confirmPasscode.equals(inputPassword)
								&& passcodeConfirming == true) {
							// As in the confirmation branch, turning the switch off clears both
							// strings before saving, so no code value stays stored.
							if (!isChecked) {
								passcode = null;
								confirmPasscode = null;
							}
							/* save password into shared preference */
							AppState.savePreference("password",
									isChecked, appContext);
							AppState.savePreference("password_value",
									passcode, appContext);
							/* dismiss dialog */
							dialog.dismiss();
							/* reset password confirming status */
							passcodeConfirming = false;
						} else {
							if (passcodeConfirming) {
								/* alert for password not matched */
								Toast.makeText(
										appContext,
										"Password and ConfirmPassword not match.",
										Toast.LENGTH_LONG).show();
							} else {
								/* alert for password not matched */
								Toast.makeText(appContext,
										"Password not match.",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				// Returning false leaves the Done action unconsumed, so the editor still applies
				// its default handling.
				return false;
			}
		});
		/* show passcode dialog */
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. The three ids match the views given this listener in setupViews,
		// and any other id is ignored.
		switch (v.getId()) {
		case R.id.theme_color_textview: {
			/* show theme color editing dialog */
			showThemeColorDialog();
		}
			break;
		case R.id.support_textview: {
			/* send support email */
			sendSupportEmail();
		}
			break;
		case R.id.tell_friend_relativelayout: {
			/* share app information */
			shareApp();
		}
			break;

		default:
			break;
		}
	}
}
