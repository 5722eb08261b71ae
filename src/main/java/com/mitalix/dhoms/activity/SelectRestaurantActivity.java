/*
 * Lets a user whose saved login lists several restaurants choose one, then opens ViewOrderActivity
 * with its id. The restaurant list is parsed from the login JSON saved in the shared preferences
 * and fed to a NumberPicker whose value is an index into that list. Tapping the read-only name
 * field toggles the picker, and picker changes write the chosen name into the field. Submit closes
 * the picker and starts the order view, or shows an alert if nothing is chosen.
 * isShowRestaurantPicker and selectedRestaurantIndex are the state these handlers share.
 */
package com.mitalix.dhoms.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitalix.dhoms.MyConstants;
import com.mitalix.dhoms.R;
import com.mitalix.dhoms.model.Restaurant;
import com.mitalix.dhoms.utilities.JSONParser;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectRestaurantActivity extends MyActivity implements View.OnClickListener {

    //	******************************************************************************************
    // Fields
    //******************************************************************************************
    // UI defines
    //------------------------------------------------------------------------------------------
    private RelativeLayout btnSubmit;
    private TextView txtTitle;
    private EditText txtRestaurantName;
    private ImageView ivBackground;
    private NumberPicker npSelectRestaurant;


    // Variables
    //------------------------------------------------------------------------------------------
    private boolean isShowRestaurantPicker = false;
    /**
     * -1 means no restaurant is chosen yet, and submit accepts only values of 0 or more.
     */
    private int selectedRestaurantIndex = -1;
    private ArrayList<Restaurant> restaurants;

    //	******************************************************************************************
    // Activity methods
    //******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_restaurant);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtRestaurantName = (EditText) findViewById(R.id.txt_restaurant_name);
        btnSubmit = (RelativeLayout) findViewById(R.id.btn_submit);
        ivBackground = (ImageView) findViewById(R.id.iv_bg);
        npSelectRestaurant = (NumberPicker) findViewById(R.id.np_select_restaurant);

        txtTitle.setText(R.string.OMSLogin);

        // Randomly decide background image
        Random ran = new Random();
        // nextInt(3) returns 0, 1 or 2, which picks a drawable by name from bg_login2_0 to
        // bg_login2_2.
        int choice = ran.nextInt(3);
        ivBackground.setImageBitmap(null);
        ivBackground.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("bg_login2_" + choice, "drawable", getPackageName())));

        // The flag is false at creation, so the picker starts hidden.
        if(isShowRestaurantPicker) {
            npSelectRestaurant.setVisibility(View.VISIBLE);
        } else {
            npSelectRestaurant.setVisibility(View.GONE);
        }

        try {
            // If the saved JSON fails to parse, the exception is only logged and the picker keeps
            // its default range.
            restaurants = JSONParser.parseJSONObjectToListRestaurants(new JSONObject(prefs.getString(MyConstants.PREF_USER_INFO, "")));

            // Restaurant picker
            String[] displayedValues = new String[restaurants.size()];
            for(int i = 0; i < restaurants.size(); i++) {
                displayedValues[i] = restaurants.get(i).getName();
            }
            // Clearing the old labels first keeps the new range from being checked against a
            // previous, possibly shorter, array. With three restaurants the range becomes 0 to 2
            // and the labels are their three names.
            npSelectRestaurant.setDisplayedValues(null);

            npSelectRestaurant.setMinValue(0);
            npSelectRestaurant.setMaxValue(restaurants.size() - 1);
            npSelectRestaurant.setDisplayedValues(displayedValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        npSelectRestaurant.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Because the minimum is 0, newVal is directly an index into restaurants.
                selectedRestaurantIndex = newVal;
                if(selectedRestaurantIndex > -1){
                    String name = restaurants.get(newVal).getName();
                    txtRestaurantName.setText(name);
                }
            }
        });

        // Solves the scrolling same time on parent or child scrollview.
        npSelectRestaurant.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        // Restaurant name handler.
        txtRestaurantName.setOnTouchListener(new View.OnTouchListener() {
            // Hide force soft keyboard. Show restaurant NumberPicker

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP makes one tap toggle the picker once, instead of once
                // on press and again on release.
                if(MotionEvent.ACTION_UP == event.getAction()) {
                    isShowRestaurantPicker =! isShowRestaurantPicker;
                    // Disable edittext
                    if(isShowRestaurantPicker) {
                        InputMethodManager imm = (InputMethodManager) SelectRestaurantActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        npSelectRestaurant.setVisibility(View.VISIBLE);
                        // On the first opening with nothing chosen, the picker's current value (0
                        // unless scrolled) becomes the selection, so the field shows a name right
                        // away.
                        if(selectedRestaurantIndex < 0) {
                            selectedRestaurantIndex = npSelectRestaurant.getValue();
                            txtRestaurantName.setText(restaurants.get(npSelectRestaurant.getValue()).getName());
                        }
                    } else {
                        npSelectRestaurant.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the event to the EditText's own handling.
                return false;
            }
        });

        // Without a key listener the field cannot be typed into, so its text comes only from the
        // picker.
        txtRestaurantName.setKeyListener(null);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_submit:
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) SelectRestaurantActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Show OMS view. Get restaurant ID.
                if(isShowRestaurantPicker) {
                    // The picker is hidden before leaving, so it is closed if the user returns to
                    // this screen.
                    isShowRestaurantPicker = false;
                    npSelectRestaurant.setVisibility(View.GONE);
                }

                if(selectedRestaurantIndex >= 0) {
                    int restaurantId = restaurants.get(selectedRestaurantIndex).getId();
                    Intent intent = new Intent(SelectRestaurantActivity.this, ViewOrderActivity.class);
                    // The extra key restaurantId is the same one the notification receiver sets
                    // for ViewOrderActivity.
                    intent.putExtra("restaurantId", restaurantId);
                    startActivity(intent);
                } else {
                    showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseSelectRestaurant));
                }
                break;
        }
    }
}
