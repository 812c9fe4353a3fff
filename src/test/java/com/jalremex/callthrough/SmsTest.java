package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import com.jalremex.callthrough.data.CallLogData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import smsgateway.SmsGateway;

/** Job 8: sending an SMS from the SMS tab through the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	SmsGateway gateway;
	MainActivity activity;
	boolean disabledWhileSending;

	@Before
	public void startGateway() throws Exception {
		gateway = new SmsGateway(0, "0301234", "secret");
		MainActivityTest.prefs().putString("sms_gateway_url", gateway.url())
				.putString("sms_from_number", "4915112345").putString("sms_pw", "secret").commit();
		// The send task runs on the test's thread, so its reply is waiting when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = MainActivityTest.launchConfigured(true);
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	String send(String to, String text) {
		((EditText) activity.findViewById(R.id.sms_to)).setText(to);
		((EditText) activity.findViewById(R.id.sms_text)).setText(text);
		activity.findViewById(R.id.sms_send).performClick();
		disabledWhileSending = !activity.findViewById(R.id.sms_send).isEnabled();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.sms_send).isEnabled());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	static String field(MainActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sentSmsIsLoggedAndTheFieldsCleared() {
		assertEquals("SMS Sent OK", send("+49 171 1234", "Hello there"));
		assertTrue(disabledWhileSending);
		assertEquals(1, gateway.sent().size());
		assertEquals("4915112345", gateway.sent().get(0).from);
		assertEquals("491711234", gateway.sent().get(0).to);
		assertEquals("Hello there", gateway.sent().get(0).message);
		Cursor log = new CallLogData(activity).getCalls();
		assertTrue(log.moveToFirst());
		assertEquals("491711234", log.getString(0));
		assertEquals("sms", log.getString(log.getColumnIndex("cdrtype")));
		assertEquals("", field(activity, R.id.sms_to));
		assertEquals("", field(activity, R.id.sms_text));
	}

	@Test
	public void refusedSmsShowsTheReasonAndKeepsTheText() {
		MainActivityTest.prefs().putString("sms_pw", "wrong").commit();
		assertEquals("Failed! Reponse is:407 Reason is:auth failed", send("0171 1234", "Hello"));
		assertEquals("Hello", field(activity, R.id.sms_text));
		assertEquals(0, gateway.sent().size());
		assertEquals(0, new CallLogData(activity).getCalls().getCount());
	}

	@Test
	public void smsTurnedOffIsNotSent() {
		MainActivityTest.prefs().putBoolean("use_sms", false).commit();
		assertEquals("SMS Not enabled", send("0171 1234", "Hello"));
		assertEquals(0, gateway.sent().size());
	}
}
