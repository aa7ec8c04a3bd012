/*
 * Keeps a bank's id and name as plain fields. The two-argument constructor fills both at once, the
 * empty one leaves them null for the setters, and Serializable lets an instance go into an Intent
 * or Bundle.
 */
package com.norberex.hd.bean;

import java.io.Serializable;

/**
 * A bank that a card can be bound with.
 */
public class Bank implements Serializable {

    private String id;
    private String bankName;

    public Bank() {
    }

    public Bank(String id, String bankName) {
        this.id = id;
        this.bankName = bankName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
