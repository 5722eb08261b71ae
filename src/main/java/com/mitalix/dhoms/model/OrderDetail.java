/*
 * One line of an order: item name, quantity, price, note and its own currency symbol, all set once
 * by the constructor and only read afterwards.
 */
package com.mitalix.dhoms.model;

public class OrderDetail {
	private String itemName;
	private int qty;
	private double price;
	private String note;
	private String currencySymbol;

	public OrderDetail(String itemName, int qty, double price, String note, String currencySymbol) {
		this.itemName = itemName;
		this.qty = qty;
		this.price = price;
		this.note = note;
		this.currencySymbol = currencySymbol;
	}

	public String getItemName() {
		return itemName;
	}

	public int getQty() {
		return qty;
	}

	public double getPrice() {
		return price;
	}

	public String getNote() {
		return note;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}
}
