/*
 * Holds customer and user id lists plus a vintage id, with a customers list filled in separately
 * through setCustomers.
 */
package com.lorlerel.manager.sections.customers.peoplerecs;

import com.lorlerel.manager.models.Customer;

import java.util.ArrayList;

public class PredictPromoteResponse {
	private ArrayList<Long> customer_ids;
	/**
	 * transient, so serialization skips it.
	 */
	private transient ArrayList<Customer> customers;
	private ArrayList<Long> user_ids;
	private long vintage_id;

	public ArrayList<Long> getCustomer_ids() {
		// Created on first access, so callers never get null; getUser_ids has no such fallback.
		if(customer_ids==null) {
			customer_ids=new ArrayList<>();
		}
		return customer_ids;
	}

	public long getVintage_id() {
		return vintage_id;
	}

	public ArrayList<Long> getUser_ids() {
		return user_ids;
	}

	public ArrayList<Customer> getCustomers() {
		if(customers==null) {
			customers=new ArrayList<>();
		}
		return customers;
	}

	public void setCustomers(ArrayList<Customer> customers) {
		this.customers = customers;
	}
}
