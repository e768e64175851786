/*
 * Repayment item data: an id, string extras, and a quantity starting at 1.
 */
package com.syvitia.wrapper.sdk.payment.bean;

import java.util.Map;

/**
 * 类似构造订单时的唯一凭证：补单时使用数据
 */
public class IGGRepaymentItem {

    public String id;

    private int quantity = 1;

    public Map<String, String> extras;
}
