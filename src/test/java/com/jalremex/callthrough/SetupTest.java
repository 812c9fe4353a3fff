package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2 (setup wizard), job 12 (config dialog) and job 13 (welcome dialog). */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void grantPhoneState() {
		// Reading the SIM's number needs the permission a device's user grants.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	static void click(android.app.Activity a, int id) {
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	/** The launch that opened the wizard; it stays alive while the wizard writes the settings. */
	MainActivity launcher;

	WizardConfigActivity startWizard() {
		launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent wizard = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(WizardConfigActivity.class, wizard).setup().get();
	}

	@Test
	public void wizardWithoutSmsSkipsTheSmsPageAndOpensTheMainScreen() {
		WizardConfigActivity w = startWizard();
		ViewFlipper vf = (ViewFlipper) w.findViewById(R.id.vf);
		assertFalse(w.findViewById(R.id.id_welcome_confirm).isEnabled());
		click(w, R.id.id_agree);
		click(w, R.id.id_welcome_confirm);
		assertEquals(1, vf.getDisplayedChild());

		assertFalse(w.findViewById(R.id.id_wizard_confirm_2).isEnabled());
		((EditText) w.findViewById(R.id.id_callthrough_number)).setText("0301234");
		click(w, R.id.id_back2);
		assertEquals(0, vf.getDisplayedChild());
		click(w, R.id.id_welcome_confirm);
		click(w, R.id.id_wizard_confirm_2);
		assertEquals("0301234", settings.getString("callthrough_number", null));

		click(w, R.id.radio_no3);
		click(w, R.id.id_wizard_confirm_3);
		assertEquals(w.findViewById(R.id.wizard_config_5), vf.getCurrentView());
		assertFalse(settings.getBoolean("use_sms", true));

		click(w, R.id.id_wizard_confirm_5);
		assertTrue(settings.getBoolean("integrate_dialer", false));

		click(w, R.id.id_german_dial_plan_landline);
		click(w, R.id.id_wizard_confirm_6);
		assertTrue(settings.getBoolean("german_dial_plan_landline", false));
		assertTrue(settings.getBoolean("german_dial_plan_international", false));
		assertFalse(settings.getBoolean("german_dial_plan_roaming", true));

		click(w, R.id.id_wizard_confirm_7);
		assertTrue(settings.getBoolean("already_configured", false));
		assertTrue(w.isFinishing());
		Intent main = shadowOf(w).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(2, activity.getSupportActionBar().getTabCount());
	}

	@Test
	public void wizardWithSmsSavesSenderAndPasswordAndBackOnTheLastPageCloses() {
		WizardConfigActivity w = startWizard();
		ViewFlipper vf = (ViewFlipper) w.findViewById(R.id.vf);
		vf.setDisplayedChild(2);
		click(w, R.id.radio_yes3);
		click(w, R.id.id_wizard_confirm_3);
		assertEquals(3, vf.getDisplayedChild());
		((EditText) w.findViewById(R.id.id_sms_from_number)).setText("4915112345");
		((EditText) w.findViewById(R.id.id_sms_pw)).setText("secret");
		click(w, R.id.id_wizard_confirm_4);
		assertEquals(4, vf.getDisplayedChild());
		assertTrue(settings.getBoolean("use_sms", false));
		assertEquals("4915112345", settings.getString("sms_from_number", null));
		assertEquals("secret", settings.getString("sms_pw", null));

		vf.setDisplayedChild(6);
		click(w, R.id.id_back7);
		assertTrue(w.isFinishing());
		assertFalse(settings.getBoolean("already_configured", false));
	}

	@Test
	public void configDialogSavesAValidSenderAndKeepsAnInvalidOneOpen() {
		MainActivity activity = MainActivityTest.launchConfigured(false);
		ConfigDialog dialog = new ConfigDialog(activity);
		dialog.show();
		((EditText) dialog.findViewById(R.id.id_callthrough_number)).setText("0309999");
		((EditText) dialog.findViewById(R.id.id_sms_from_number)).setText("ab");
		dialog.findViewById(R.id.id_confirm).performClick();
		assertTrue(dialog.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sms_invalid_sendid_title), shadowOf(alert).getTitle());
		assertEquals("0301234", settings.getString("callthrough_number", null));

		((EditText) dialog.findViewById(R.id.id_sms_from_number)).setText("4915112345");
		dialog.findViewById(R.id.id_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("0309999", settings.getString("callthrough_number", null));
		assertEquals("4915112345", settings.getString("sms_from_number", null));
	}

	@Test
	public void configDialogWithFlatRateSavesAnySender() {
		ConfigDialog dialog = new ConfigDialog(MainActivityTest.launchConfigured(false));
		dialog.show();
		dialog.findViewById(R.id.id_sms_flat).performClick();
		((EditText) dialog.findViewById(R.id.id_sms_from_number)).setText("x");
		dialog.findViewById(R.id.id_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("x", settings.getString("sms_from_number", null));
	}

	@Test
	public void welcomeDialogConfirmsOnlyOnceAgreedAndLeaveClosesTheApp() {
		MainActivity activity = MainActivityTest.launchConfigured(false);
		Dialog welcome = new WelcomeDialog(activity);
		welcome.show();
		assertFalse(welcome.findViewById(R.id.id_welcome_confirm).isEnabled());
		welcome.findViewById(R.id.id_agree).performClick();
		welcome.findViewById(R.id.id_welcome_confirm).performClick();
		assertFalse(welcome.isShowing());
		assertFalse(activity.isFinishing());

		welcome = new WelcomeDialog(activity);
		welcome.show();
		welcome.findViewById(R.id.id_welcome_leave).performClick();
		assertTrue(activity.isFinishing());
	}
}
