/*
 * Runs one HTTP exchange. The caller builds the task, sets its parameters and listener, then
 * executes it. onPreExecute may show the dialog. doInBackground encodes the parameters, sends them
 * and parses the reply. onPostExecute closes the dialog and calls the listener on the main thread.
 * The parameter list starts empty, so a task without setParam sends no fields.
 */
package com.mitalix.dhoms.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one request to the order server and hands its JSON reply to OnMyTaskComplete on the main
 * thread. Any failure gives null, which the callers report as server maintenance.
 */
public class MyAsyncTask extends AsyncTask<Void, Void, JSONObject> {

	public interface OnMyTaskComplete {
		void setMyTaskComplete(JSONObject result);
	}

	private String url;
	private String method;
	/**
	 * Used without a null check whenever either flag is set.
	 */
	private ProgressDialog progressDialog;
	private boolean isShowProgressDialog;
	private boolean isDismissProgressDialog;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private OnMyTaskComplete onMyTaskComplete;

	/**
	 * method is "GET" (the parameters go in the query) or "POST" (they go in a form body). The two
	 * flags say whether progressDialog is shown before and dismissed after the request.
	 */
	public MyAsyncTask(Context context, String url, String method, ProgressDialog progressDialog,
			boolean isShowProgressDialog, boolean isDismissProgressDialog) {
		this.url = url;
		this.method = method;
		this.progressDialog = progressDialog;
		this.isShowProgressDialog = isShowProgressDialog;
		this.isDismissProgressDialog = isDismissProgressDialog;
	}

	public void setParam(List<NameValuePair> params) {
		this.params = params;
	}

	public void setOnMyTaskComplete(OnMyTaskComplete onMyTaskComplete) {
		this.onMyTaskComplete = onMyTaskComplete;
	}

	@Override
	protected void onPreExecute() {
		if (isShowProgressDialog)
			progressDialog.show();
	}

	@Override
	protected JSONObject doInBackground(Void... voids) {
		try {
			// Builds name=value pairs joined by '&', each side URL-encoded as UTF-8. For example,
			// room with R 204 and qty with 2 give room=R+204&qty=2.
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection;
			if (method.equals("GET")) {
				// With no parameters the URL ends in a bare '?'.
				connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
				// Any method other than "GET" takes this branch and sends the same encoded string
				// as a form body.
				connection.setRequestMethod(method);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			// Throws for an HTTP error status; the catch turns that into null, as it does for any
			// network or parse failure.
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			Utils.CopyStream(is, reply);
			is.close();
			connection.disconnect();
			// The reply must be a JSON object; an array or plain text also ends in null.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// isShowing is checked so that a dialog never shown, or already closed, is left alone.
		if (isDismissProgressDialog && progressDialog.isShowing())
			progressDialog.dismiss();
		if (onMyTaskComplete != null)
			onMyTaskComplete.setMyTaskComplete(result);
	}
}
