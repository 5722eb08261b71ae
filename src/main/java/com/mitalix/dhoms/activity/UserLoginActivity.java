/*
 * Serves as the login screen and as the router that sends an already logged-in user onward. On
 * create, an empty saved login shows the form. Otherwise the saved JSON is parsed, and the
 * restaurant count decides between ViewOrderActivity and SelectRestaurantActivity. Submitting
 * posts the email and password through MyAsyncTask. Its completion callback saves the whole
 * response as the login and routes the same way, or shows an error mapped from the server's error
 * code.
 */
package com.mitalix.dhoms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;
import com.mitalix.dhoms.model.Restaurant;
import com.mitalix.dhoms.utilities.JSONParser;
import com.mitalix.dhoms.utilities.MyAsyncTask;
import com.mitalix.dhoms.utilities.NetworkUtility;
import com.mitalix.dhoms.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends MyActivity implements View.OnClickListener {

    //	******************************************************************************************
    // Fields
    //******************************************************************************************
    // UI defines
    //------------------------------------------------------------------------------------------
    private RelativeLayout btnSubmit;
    private TextView txtTitle;
    private EditText etEmail;
    private EditText etPassword;
    private ImageView ivBackground;


    //	******************************************************************************************
    // Activity methods
    //******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first because it loads the static prefs that the next check
        // reads.
        super.onCreate(savedInstanceState);

        // Check is login already
        if(prefs.getString(MyConstants.PREF_USER_INFO, "").equals("")){
          //Initialize layout here
            setContentView(R.layout.activity_user_login);


            txtTitle = (TextView) findViewById(R.id.txt_title);
            etEmail = (EditText) findViewById(R.id.txt_email_address);
            etPassword = (EditText) findViewById(R.id.txt_password);
            btnSubmit = (RelativeLayout) findViewById(R.id.btn_submit);
            ivBackground = (ImageView) findViewById(R.id.iv_bg);

            txtTitle.setText(R.string.OMSLogin);

            // Randomly decide background image
            Random ran = new Random();
            // This is the same random pick as the restaurant screen: 0, 1 or 2 selects one of
            // three bg_login2_ drawables.
            int choice = ran.nextInt(3);
            ivBackground.setImageBitmap(null);
            ivBackground.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("bg_login2_" + choice, "drawable", getPackageName())));
            btnSubmit.setOnClickListener(this);
        } else {
            // Show OMS view. Get restaurant ID.
            try {
                // One saved restaurant opens its orders directly and several go to the picker.
                // With none, the saved login is cleared and the login form opens again. On a parse
                // error nothing starts and no layout is set.
                ArrayList<Restaurant> restaurants = JSONParser.parseJSONObjectToListRestaurants(new JSONObject(prefs.getString(MyConstants.PREF_USER_INFO, "")));

                if(restaurants.size() == 1) {
                    Intent intent = new Intent(UserLoginActivity.this, ViewOrderActivity.class);
                    intent.putExtra("restaurantId", restaurants.get(0).getId());
                    startActivity(intent);
                    finish();
                } else if(restaurants.size() > 1) {
                    Intent intent = new Intent(UserLoginActivity.this, SelectRestaurantActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    prefs.edit().putString(MyConstants.PREF_USER_INFO, "").commit();
                    // Restarting this activity with the cleared value sends the new instance down
                    // the form branch, and finish drops the current one, which has no layout.
                    startActivity(new Intent(UserLoginActivity.this, UserLoginActivity.class));
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_submit:
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) UserLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                String emailAddress = etEmail.getText().toString();
                String password = etPassword.getText().toString();

                // If either field fails the StringUtilities check, only an alert is shown and no
                // request is built.
                if(StringUtilities.isStringIsNullOrEmpty(emailAddress) || StringUtilities.isStringIsNullOrEmpty(password)) {

                    showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseEnterEmailPassword));

                } else {
                    // Lock UI
                    MyAsyncTask myAsyncTask = new MyAsyncTask(UserLoginActivity.this, MyConstants.API_POOLSIDE_LOGIN, "POST", initProgressDialog(getString(R.string.Loading)), true, true);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The server receives the credentials as form fields named UserName and
                    // Password.
                    nameValuePairs.add(new BasicNameValuePair("UserName", emailAddress));
                    nameValuePairs.add(new BasicNameValuePair("Password", password));
                    myAsyncTask.setParam(nameValuePairs);

                    // Without a connection the task is never executed, so the completion listener
                    // registered below never runs for this submit.
                    if(NetworkUtility.hasConnection(UserLoginActivity.this)) {
                        myAsyncTask.execute();
                    } else {
                        showAlertDialog(getString(R.string.Alert), getString(R.string.NoInternetConnection));

                    }

                    myAsyncTask.setOnMyTaskComplete(new MyAsyncTask.OnMyTaskComplete(){
                        public void setMyTaskComplete(JSONObject result) {
                            setMyTaskCompleteForLogin(result);
                        }
                    });
                }
        }
    }

    /**
     * A null result is shown as server maintenance. A response without errorStatus or errCode
     * throws JSONException, which is only logged, so the user sees no message.
     */
    private void setMyTaskCompleteForLogin(JSONObject result) {
        if (result != null) {
            try {
                int errCode = result.getJSONObject("errorStatus").getInt("errCode");

                // errCode 0 means success. The whole response is saved so that later launches and
                // SelectRestaurantActivity parse the same restaurant list again.
                if(errCode == 0) {
                    //SUCCESS
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(MyConstants.PREF_USER_INFO, result.toString());
                    editor.commit();


                    ArrayList<Restaurant> restaurants = JSONParser.parseJSONObjectToListRestaurants(result);
                    // Is there restaurant needs to by selected ?.
                    if(restaurants.size() == 1) {
                        Intent intent = new Intent(UserLoginActivity.this, ViewOrderActivity.class);

                        intent.putExtra("restaurantId", restaurants.get(0).getId());
                        startActivity(intent);
                        finish();
                    } else if(restaurants.size() > 1) {
                        Intent intent = new Intent(UserLoginActivity.this, SelectRestaurantActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    //ERROR OCCURRED
                    int resID = getResources().getIdentifier("errorCode" + errCode, "string", getPackageName());
                    if(resID != 0){
                        // This repeats the lookup above and so resolves to the same resID.
                        String errMessage = getString(getResources().getIdentifier("errorCode" + errCode, "string", getPackageName()));
                        showAlertDialog(getString(R.string.Error), errMessage);
                    } else {
                        showAlertDialog(getString(R.string.Error), getString(R.string.UnknownError, errCode));
                    }
                }

            } catch (JSONException j) {
                j.printStackTrace();
            }
        } else {
            showAlertDialog(getString(R.string.Error), getString(R.string.WeArePerformingServerMaintenance));

        }
    }
}
