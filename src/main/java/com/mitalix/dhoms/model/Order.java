/*
 * Holds one order for display. The header values are fixed by the constructor. The detail lines
 * sit in a separate list that starts empty and is filled afterwards, either through the list that
 * getOrderDetails returns or by replacing it with setOrderDetails.
 */
package com.mitalix.dhoms.model;

import java.util.ArrayList;

public class Order {
	private String orderId;
	private String receivedTime;
	private String stepName;
	private String name;
	private String payment;
	private String location;
	private String noteShipping;
	/**
	 * A plain double with no currency; currencySymbol is kept apart, so whatever formats the total
	 * has to join the two.
	 */
	private double total;
	private String currencySymbol;
	private String natureOfStay;
	private String roomNumber;
	/**
	 * Starts empty rather than null, so callers can iterate over it or add to it before any
	 * setOrderDetails call.
	 */
	private ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();

	public Order(String orderId, String receivedTime, String stepName, String name, String payment, String location,
			String noteShipping, double total, String currencySymbol, String natureOfStay, String roomNumber) {
		this.orderId = orderId;
		this.receivedTime = receivedTime;
		this.stepName = stepName;
		this.name = name;
		this.payment = payment;
		this.location = location;
		this.noteShipping = noteShipping;
		this.total = total;
		this.currencySymbol = currencySymbol;
		this.natureOfStay = natureOfStay;
		this.roomNumber = roomNumber;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getReceivedTime() {
		return receivedTime;
	}

	public String getStepName() {
		return stepName;
	}

	public String getName() {
		return name;
	}

	public String getPayment() {
		return payment;
	}

	public String getLocation() {
		return location;
	}

	public String getNoteShipping() {
		return noteShipping;
	}

	public double getTotal() {
		return total;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getNatureOfStay() {
		return natureOfStay;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes this order.
	 */
	public ArrayList<OrderDetail> getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(ArrayList<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}
}
