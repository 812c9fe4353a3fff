/*
 * Sends a text message to a recipient number through an HTTP gateway that is configured in the
 * default shared preferences, and reports the outcome through the owning SMSFragment. The
 * constructor reads the account number, password, enable flag and gateway address once, so
 * preference changes reach only a new instance. send strips the recipient down to digits. When
 * sending is enabled, it hands the parameters to SendSMSTask, which runs sendByHttp on a
 * background thread and passes the parsed SMS_Result to updateUI on the UI thread. When sending is
 * disabled, send builds a local result and calls updateUI directly.
 */
package com.jalremex.callthrough;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jalremex.callthrough.data.CallLogData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SendSMS {
	public static final String CALL_THROUGH_DEFAULT_NUMBER = "";
	public static final String TAG = "CallThrough";
	private static String SENT = "SMS_SENT";
	private static String DELIVERED = "SMS_DELIVERED";
	private static int MAX_SMS_MESSAGE_LENGTH = 160;
	SharedPreferences settings;
	/**
	 * Account number read from "callthrough_number"; sendByHttp sends it as the gateway's username
	 * parameter.
	 */
	String callthrough_number;
	SMSFragment smsFragment;
	String sms_pw;
	/**
	 * When false, send never contacts the gateway and only reports that SMS is not enabled.
	 */
	boolean use_sms;
	/**
	 * Base address only; sendByHttp appends the whole query string to it.
	 */
	String sms_gateway_url;
	private CallLogData callLog;

	public SendSMS(SMSFragment smsFragment) {
		this.smsFragment = smsFragment;

		settings = PreferenceManager
				.getDefaultSharedPreferences(smsFragment.getActivity());
		callthrough_number = settings
				.getString("callthrough_number", CALL_THROUGH_DEFAULT_NUMBER);
		this.sms_pw = settings.getString("sms_pw", "");
		this.use_sms = settings.getBoolean("use_sms", false);
		this.sms_gateway_url = settings.getString("sms_gateway_url", "https://sms-gateway.example/SMSGateway/smsgateway");
		this.callLog = new CallLogData(smsFragment.getActivity());
	}

	/**
	 * Builds a new client on every call, with its own thread-safe connection manager, plain
	 * sockets on port 80, SSL on port 443, HTTP/1.1 and a UTF-8 content charset. The caller owns
	 * the client and must shut down its connection manager, as sendByHttp does in its finally
	 * block.
	 */
	public DefaultHttpClient getClient() {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				registry);

		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Outcome of one send. A type of "http" means a gateway reply was parsed into response; any
	 * other type (send uses "sms") means nothing was sent and reason is the whole message.
	 */
	private class SMS_Result {
		public int statusCode;
		public String description;
		public int response;
		public String type;
		public String reason;
		public String dst;

		public SMS_Result() {

		}

		/**
		 * The reply must be a decimal integer. The switch maps it to a reason: for example "10"
		 * gives "To Incorrect", and any unlisted code, such as the -1 used for non-200 or failed
		 * requests, falls to the default reason.
		 */
		public SMS_Result(int http_status, String http_sms_reply) {
			this.statusCode = http_status;
			this.response = Integer.parseInt(http_sms_reply);
			this.type = "http";
			switch (this.response) {
			case 100:
				this.reason = "Successful";
				break;
			case 10:
				this.reason = "To Incorrect";

				break;
			case 20:
				this.reason = "From Incorrect";
				break;
			case 30:
			case 31:
				this.reason = "Message error";
				break;
			case 40:
			case 70:
			case 71:
			case 80:
				this.reason = "Network error";
				break;
			case 50:
			case 60:
				this.reason = "Internal error";
				break;
			case 999:
				this.reason = "other error";
				break;
			case 603:
				this.reason = "destination blocked";
				break;
			case 408:
				this.reason = "time out";
				break;
			case 407:
				this.reason = "auth failed";
				break;
			default:
				this.reason = "API Error, Please try again later";
				break;
			}
		}

		public String getOutput() {

			String ret = "";
			if (this.type.equals("http")) {

				// Only response 100 yields "OK"; for example, response 20 gives "Failed! Reponse
				// is:20 Reason is:From Incorrect".
				ret = (this.response != 100) ? "Failed! Reponse is:"
						+ this.response + " Reason is:" + this.reason : "OK";
			} else {
				ret = this.reason;
			}
			return ret;
		}
	}

	/**
	 * Holds the sender, the digits-only recipient and the text; sendByHttp and SendSMSTask read
	 * the private fields directly, which the enclosing class is allowed to do.
	 */
	public class SMS_Parameters {
		private String src;
		private String dst;
		private String msg;

		public SMS_Parameters() {

		}

		public SMS_Parameters(String src, String dst, String msg) {
			this.src = src;
			this.dst = dst;
			this.msg = msg;
		}

	}

	/**
	 * Sends an SMS through the HTTP gateway.
	 * 
	 * @param sms_params sender, recipient and message text
	 * @return the parsed gateway response, or a failure result on network errors
	 */
	private SMS_Result sendByHttp(SMS_Parameters sms_params) {
		HttpClient client = getClient();
		String url = sms_gateway_url;
		try {
			// Each value is URL-encoded as UTF-8, so spaces, & or = in the number, password or
			// text cannot break the query string.
			url += "?username=" + URLEncoder.encode(this.callthrough_number, "utf-8");
			url += "&passwort=" + URLEncoder.encode(this.sms_pw, "utf-8");
			url += "&user_agent=ct_app-v01";
			url += "&from=" + URLEncoder.encode(sms_params.src, "utf-8");
			url += "&to=" + URLEncoder.encode(sms_params.dst, "utf-8");

			url += "&message=" + URLEncoder.encode(sms_params.msg, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpGet httpGet = new HttpGet(url);
		SMS_Result ret = null;
		int statusCode;
		HttpResponse response;
		try {
			response = client.execute(httpGet);				
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();
			// A 200 reply body is parsed as the gateway code; any other HTTP status is stored with
			// reply -1, so the user sees the default API error reason.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String res = EntityUtils.toString(entity);
					ret = new SMS_Result(statusCode, res);

				}
			} else {
				ret = new SMS_Result(statusCode, "-1");
			}
			return ret;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each send builds its own connection manager; release it once the reply is read.
			client.getConnectionManager().shutdown();
		}
		// Reached only when executing the request or reading the body throws; the -1 status and -1
		// reply produce a failed http result.
		return new SMS_Result(-1, "-1");
	}

	/**
	 * Runs sendByHttp off the main thread and hands the result to onPostExecute, which runs on the
	 * UI thread where the fragment can be touched.
	 */
	public class SendSMSTask extends AsyncTask<Object, Integer, SMS_Result> {
		@Override
		protected SMS_Result doInBackground(Object... objects) {
			SMS_Parameters sms_params = (SMS_Parameters) objects[0];
			SMS_Result ret = sendByHttp(sms_params);
			// Copies the recipient into the result so updateUI can log the call against the number
			// that was actually sent to.
			ret.dst = sms_params.dst;
			return ret;
		}

		@Override
		protected void onPostExecute(SMS_Result result) {
			updateUI(result);
		}
	}

	/**
	 * The send button is re-enabled on every path. Only an http reply of 100 logs the call and
	 * clears the text; the non-http result (nothing was sent) only shows its reason.
	 */
	private void updateUI(SMS_Result result) {
		smsFragment.enableSendSMS(true);
		if (result.type.equals("http")) {
			if (result.response == 100) {
				callLog.addCall(result.dst, "sms");
				smsFragment.clearSMS();
				smsFragment.alert("SMS Send Result", "SMS Sent OK");
			} else {
				smsFragment.alert("SMS Send Result", result.getOutput());
			}
		} else {
			smsFragment.alert("SMS Send Result", result.getOutput());
		}
	}

	public void send(String from, String to, String msg) {
		// Removes every non-digit, so for example "+49 (30) 123-45" becomes "493012345".
		String dst = to.replaceAll("[^0-9]+", "");

		SMS_Parameters sp = new SMS_Parameters(from, dst, msg);
		SMS_Result sms_result;

		if (use_sms) {
			new SendSMSTask().execute(sp);
		} else {
			// Builds a non-http result, so getOutput returns the reason "SMS Not enabled" and
			// updateUI logs nothing.
			sms_result = new SMS_Result();
			sms_result.type = "sms";
			sms_result.reason = "SMS Not enabled";
			sms_result.dst = dst;
			updateUI(sms_result);
		}

	}
}
