/*
 * Base for the app's screens: its onCreate removes the title bar and loads the shared preferences
 * into a static field that subclasses read and write after calling super.onCreate. It also owns
 * one lazily made progress dialog, dismissed on destroy. It adds helpers for alerts, local
 * broadcasts, dp conversion and switching the app locale.
 */
package com.mitalix.dhoms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;

import java.util.Locale;

public class MyActivity extends Activity {

    //	******************************************************************************************
    // Static field
    //******************************************************************************************
    public static SharedPreferences prefs;

    //	******************************************************************************************
    // Variables
    //******************************************************************************************
    private ProgressDialog pd;

    //	******************************************************************************************
    // Activity's methods
    //******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView, which is why subclasses set
        // their layout only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

//		Get Preferences
        prefs = getSharedPreferences(
                MyConstants.POOLSIDE_OMS_PREFS,
                MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids leaking its window once the activity is
        // gone.
        dismissProgressDialog();

        super.onDestroy();
    }
    //	******************************************************************************************
    // Methods
    //******************************************************************************************
    public static void sendLocalBroadcast(Context appContext, String mAction, String mSetting, String mValue) {
        // Only receivers registered with LocalBroadcastManager in this process get the intent; for
        // example, the expand toggle sends the key automaticallyExpandOrders with the value
        // "false".
        Intent sendIntent = new Intent();
        sendIntent.setAction(mAction);

        sendIntent.putExtra(MyConstants.MESSAGE_EXTRA, mSetting);
        sendIntent.putExtra(MyConstants.MESSAGE_UPDATE, mValue);

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(sendIntent);
    }

    public void showAlertDialog(String title, String body) {
        // Create an alert dialog
        new AlertDialog.Builder(this)

                // Set dialog title
                .setTitle(title)

                // Set dialog message
                .setMessage(body)

                // Set neutral "OK" button

                .setNeutralButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

                    // The OK button only closes the dialog, and no further action follows.
                    public void onClick(DialogInterface dialogInterface, int p2) {
                        dialogInterface.dismiss();
                    }

                })

                // Show dialog
                .create().show();
    }

    public ProgressDialog initProgressDialog(String msg) {
        // The dialog is built once per activity, so msg takes effect only on the first call and
        // later calls return the same dialog with its first message. The back key cannot cancel
        // it.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            pd.setMessage(msg);

        }
        return pd;
    }

    private void dismissProgressDialog() {
        if ((pd != null) && pd.isShowing()) {
            pd.dismiss();
        }
    }

    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Uses the logical density, as dp is defined by. For example, 10dp at density 2.0 gives
        // 20px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public void setAppLanguageId(String usedLang) {
        // Change app language, using language id

        DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        // The two Chinese variants map to the Locale constants that carry a region, whereas new
        // Locale("zh_TW") would take the whole string as a language code. Any other value, such as
        // "fr", becomes a language-only locale. usedLang must be non-null, since equals is called
        // on it.
        if (usedLang.equals("zh_TW")) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else if (usedLang.equals("zh_CN")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            configuration.locale = new Locale(usedLang);
        }
        // The change is applied to the base context's resources, so it affects strings looked up
        // afterwards.
        getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);

    }

}
