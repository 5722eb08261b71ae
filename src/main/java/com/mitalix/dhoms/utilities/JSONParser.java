/*
 * Builds model lists from server JSON responses: restaurants come from the "restaurants" array,
 * and orders from the "Orders" array. Each order's "OrderDetails" array is parsed by the third
 * method, which gets the order's currency symbol so every detail line carries it too. JSON errors
 * are caught and printed, never thrown, so callers always get a list back, possibly partial or
 * empty.
 */
package com.mitalix.dhoms.utilities;

import com.mitalix.dhoms.model.Order;
import com.mitalix.dhoms.model.OrderDetail;
import com.mitalix.dhoms.model.Restaurant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * Function to parse JSONObject to ArrayList<Restaurant>
	 */
	public static ArrayList<Restaurant> parseJSONObjectToListRestaurants(JSONObject jsonObject) {
		ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
		// One try spans the whole loop, so a missing key or a bad element ends parsing there and
		// returns the restaurants read before it.
		try {
			JSONArray array = jsonObject.getJSONArray("restaurants");
			for(int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				int id = object.getInt("RestaurantID");
				String name = object.getString("RestaurantName");
				Restaurant restaurant = new Restaurant(id, name);
				restaurants.add(restaurant);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return restaurants;
	}
	
	/**
	 * Function to parse JSONObject to collection of order
	 */
	public static ArrayList<Order> parseJSONObjectToListOrders(JSONObject jsonObject) {
		ArrayList<Order> orders = new ArrayList<Order>();
		// As with restaurants, the first failing order stops the loop, including a missing
		// "OrderDetails" array. Errors inside a detail line are caught by the detail parser and do
		// not stop the order.
		try {
			JSONArray array = jsonObject.getJSONArray("Orders");
			for(int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String codeOrder = object.getString("CodeOrder");
				String receivedTime  = object.getString("GetReceivedTime");
				String stepName = object.getString("StepName");
				String nameShipping = object.getString("FirstNameShipping");
				String paymentMethod = object.getString("paymentMethod");
				String bedNumberShipping = object.getString("bedNumberShipping");
				String noteShipping = object.getString("NotesShipping");
				double total = object.getDouble("Total");
				String currencySymbol = object.getString("CurrencySymbol");
				String natureOfStay = object.getString("natureOfStay");
				String roomNumber = object.getString("roomNumber");
				ArrayList<OrderDetail> orderDetails = parseJSONArrayToListOrderDetails(object.getJSONArray("OrderDetails"), currencySymbol);
				
				// Details are attached after construction because the constructor takes only the
				// order's scalar fields.
				Order order = new Order(codeOrder, receivedTime, stepName, nameShipping, paymentMethod, bedNumberShipping, noteShipping, total, currencySymbol, natureOfStay, roomNumber);
				order.setOrderDetails(orderDetails);
				orders.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}
	
	/**
	 * Function to parse JSONArray to ArrayList<OrderDetail>
	 */
	public static ArrayList<OrderDetail> parseJSONArrayToListOrderDetails(JSONArray orderDetailsArray, String currencySymbol) {
		ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		for(int i = 0; i < orderDetailsArray.length(); i++) {
			// The try sits inside the loop, so a bad detail entry is skipped and later entries are
			// still parsed. An order with three details, one lacking "Price", yields a list of
			// two.
			try {
				JSONObject object = orderDetailsArray.getJSONObject(i);
				String itemName = object.getString("ItemName");
				int qty = object.getInt("Quantity");
				double price = object.getDouble("Price");
				String note = object.getString("Note");
				OrderDetail orderDetail = new OrderDetail(itemName, qty, price, note, currencySymbol);
				orderDetails.add(orderDetail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderDetails;
	}
}
