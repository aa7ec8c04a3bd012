package com.norberex.hd.bean;

/**
 * 支出账户明细
 */

public class ExpenseAmountRecord {

}
