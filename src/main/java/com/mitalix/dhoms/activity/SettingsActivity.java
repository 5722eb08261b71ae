/*
 * Shows three toggles bound to preference keys for vibration, bell sound and automatic order
 * expansion, and saves each one as soon as it changes. The expansion toggle also sends a local
 * broadcast so in-process listeners learn of the change. Logging out clears the saved login,
 * resets all three toggle preferences to true and starts a fresh login task.
 */
package com.mitalix.dhoms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;

public class SettingsActivity extends MyActivity implements View.OnClickListener{

    //	******************************************************************************************
    // Fields
    //******************************************************************************************
    // UI defines
    //------------------------------------------------------------------------------------------
    private TextView txtTitle;
    private ImageButton btnHome;

    private ToggleButton swtBell;
    private ToggleButton swtExpand;
    private ToggleButton swtVibrate;
    private Button btnLogOut;


    //	******************************************************************************************
    // Activity methods
    //******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnHome = (ImageButton) findViewById(R.id.btn_home);

        swtVibrate = (ToggleButton) findViewById(R.id.swt_vibrate);
        swtBell = (ToggleButton) findViewById(R.id.swt_bell);
        swtExpand = (ToggleButton) findViewById(R.id.swt_expand);
        btnLogOut = (Button) findViewById(R.id.btn_logout);

        txtTitle.setText(R.string.Settings);
        btnHome.setVisibility(View.VISIBLE);

        // An unset preference reads as true, the same default the notification receiver uses, so
        // each switch shows what will actually happen.
        if(prefs.getBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, true)) {
            swtVibrate.setChecked(true);
        } else {
            swtVibrate.setChecked(false);
        }

        if(prefs.getBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true)) {
            swtBell.setChecked(true);
        } else {
            swtBell.setChecked(false);
        }

        if(prefs.getBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, true)) {
            swtExpand.setChecked(true);
        } else {
            swtExpand.setChecked(false);
        }

        // Listeners are attached only after the initial setChecked calls, so restoring the saved
        // state writes nothing and sends no broadcast.
        swtVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, isChecked);
                // commit writes synchronously, so the receiver sees the new value on the very next
                // message.
                editor.commit();
            }
        });

        swtBell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, isChecked);
                editor.commit();
            }
        });

        swtExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, isChecked);
                editor.commit();

                // Send broadcast
                sendLocalBroadcast(SettingsActivity.this, MyConstants.MESSAGE_RECEIVED_ACTION, MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, Boolean.toString(isChecked));
            }
        });

        btnHome.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_home:
                // Home behaves like the back key and returns to the previous screen.
                onBackPressed();
                break;

            case R.id.btn_logout:
                // Erase data from pref.
                SharedPreferences.Editor editor = prefs.edit();
                // An empty string is the logged-out marker that UserLoginActivity checks on start.
                // The toggles go back to the same true defaults a fresh install reads.
                editor.putString(MyConstants.PREF_USER_INFO, "");
                editor.putBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, true);
                editor.putBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true);
                editor.putBoolean(MyConstants.PREF_AUTOMATICALLY_EXPAND_ORDERS, true);
                editor.commit();

                Intent intent = new Intent(SettingsActivity.this, UserLoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every existing activity from the task, so back
                // cannot return to the order or settings screens after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
