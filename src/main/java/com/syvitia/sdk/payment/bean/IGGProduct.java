package com.syvitia.sdk.payment.bean;

/**
 * A repayment product for the ticket page: id, price text, price in micros, currency code and
 * symbol (the fields of the wrapper's IGGProduct).
 */
public class IGGProduct extends com.syvitia.wrapper.sdk.payment.bean.IGGProduct {
}
