/*
 * Fills in the login form, clicks submit, then answers the held requests so the order server
 * replies. The first test checks a good login. The second runs four failures in turn, each read
 * from the latest alert: a missing password, a refused password, a TLS handshake that cannot
 * succeed, and no network.
 */
package com.mitalix.dhoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.mitalix.dhoms.activity.UserLoginActivity;
import com.mitalix.dhoms.activity.ViewOrderActivity;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Logging in against the order server stand-in, and the ways it can fail. */
public class LoginTest extends Harness {

	private UserLoginActivity submit(String email, String password) {
		// A new screen for each submit, so every failure in the same test starts from an empty
		// form.
		UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.txt_email_address)).setText(email);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btn_submit).performClick();
		return login;
	}

	@Test
	public void loginStoresTheReplyAndOpensTheOnlyRestaurant() throws Exception {
		UserLoginActivity login = submit("one@pool.example", "secret1");
		answerRequests();
		JSONObject saved = new JSONObject(prefs.getString(MyConstants.PREF_USER_INFO, ""));
		assertEquals("Pool Bar", saved.getJSONArray("restaurants").getJSONObject(0).getString("RestaurantName"));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ViewOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("restaurantId", 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void failuresShowAlerts() throws Exception {
		// An empty password is caught before any request is made, so nothing is answered here.
		submit("one@pool.example", "");
		assertEquals(app.getString(R.string.PleaseEnterEmailPassword), alertMessage());

		submit("one@pool.example", "wrong");
		answerRequests();
		assertEquals(app.getString(R.string.errorCode1), alertMessage());
		// A refused login leaves the saved login unset.
		assertEquals("", prefs.getString(MyConstants.PREF_USER_INFO, ""));

		// No reply: the server's certificate is trusted by nothing.
		TrustManagerFactory trustNothing = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
		empty.load(null);
		trustNothing.init(empty);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustNothing.getTrustManagers(), null);
		SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
		// This changes the default for every HttpsURLConnection in the process, hence the restore
		// in finally even when the request throws.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		try {
			submit("one@pool.example", "secret1");
			answerRequests();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(saved);
		}
		assertEquals(app.getString(R.string.WeArePerformingServerMaintenance), alertMessage());

		// A null active network makes NetworkUtility.hasConnection false, so the alert shows
		// without any request being made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		submit("one@pool.example", "secret1");
		assertEquals(app.getString(R.string.NoInternetConnection), alertMessage());
	}
}
