/*
 * Holds the bound card's bank, account and branch as strings, with bankId and bankName kept side
 * by side. It is passed between screens through CREATOR, the public static field that Android's
 * Parcelable reads to rebuild the object. Here CREATOR is made by ParcelableBean's creator helper
 * for this class.
 */
package com.norberex.hd.bean;

/**
 * The bank card bound for withdrawals; it travels to the edit screen as a Parcelable.
 */
public class BankCard extends ParcelableBean {

    private String id;
    private String bankId;
    private String bankName;
    private String bankAccount;
    private String bankAccountPro;
    private String bankBranch;
    private String withdrawRateDesc;

    /**
     * Must keep this exact name and stay public and static, or rebuilding from a Parcel fails.
     */
    public static final Creator<BankCard> CREATOR = creator(BankCard.class);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankAccountPro() {
        return bankAccountPro;
    }

    public void setBankAccountPro(String bankAccountPro) {
        this.bankAccountPro = bankAccountPro;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getWithdrawRateDesc() {
        return withdrawRateDesc;
    }

    public void setWithdrawRateDesc(String withdrawRateDesc) {
        this.withdrawRateDesc = withdrawRateDesc;
    }
}
