/*
 * Keeps the logged-in user's profile, balances and counts, and caches the user in a static field
 * backed by one row of the base database. get() loads that row lazily on first use. save()
 * replaces any stored row with this object and caches it. deleteUser() clears both the table and
 * the cache. Because these three methods share the static instance, code should go through them: a
 * row changed in the database by other means isn't seen while the cache holds an object.
 */
package com.norberex.hd.bean;

import com.dalvanix.framework.context.GeneralApplication;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The logged-in user, kept in the base database across starts; get() is null while nobody is
 * logged in. identityFlag 1: real name verified; idVerifyReqFlag 0 none, 1 manual check under
 * review, 2 refused; bindingFlag 1: a bank card is bound.
 */
public class User {

    @Ignore
    private static User instance;

    /**
     * The saved user, loaded from the base database on first use; null when none is saved.
     */
    public static User get() {
        // Queries only while nothing is cached, so with no saved user every call goes to the
        // database again.
        if (instance == null) {
            ArrayList<User> users = GeneralApplication.instance.getBaseDatabase().query(User.class);
            if (users != null && !users.isEmpty()) {
                // save() deletes all rows first, so the table holds at most one row and the first
                // row is the user.
                instance = users.get(0);
            }
        }
        return instance;
    }

    /**
     * Removes the saved user (logout).
     */
    public static void deleteUser() {
        GeneralApplication.instance.getBaseDatabase().deleteAll(User.class);
        // Cleared after the delete, so the next get() queries again and returns null.
        instance = null;
    }

    /**
     * Replaces the saved user with this one and makes it the cached instance.
     */
    public void save() {
        // Deleting first keeps a single row even when the new user's id differs from the saved
        // one.
        GeneralApplication.instance.getBaseDatabase().deleteAll(User.class);
        GeneralApplication.instance.getBaseDatabase().save(this);
        // The cache is now this very object. Later field changes show through get() at once, but
        // they reach the database only on the next save().
        instance = this;
    }

    /**
     * BY_MYSELF means id must be set before save().
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String id;
    private String token;
    private String phone;
    private String avatar;
    private String idcard;
    private String idcardName;
    private int identityFlag;
    private int idVerifyReqFlag;
    private int bindingFlag;
    /**
     * The balances are BigDecimal, while totalRecommendAmount is a string.
     */
    private BigDecimal aviableBalance;
    private BigDecimal consumeBalance;
    private BigDecimal totalExpectAmount;
    private BigDecimal totalConsumeAmount;
    private String totalRecommendAmount;
    /**
     * The collection counts are plain ints held here; nothing in this class updates them when a
     * collection changes.
     */
    private int goodsCollectionCount;
    private int mchCollectionCount;
    private int shopCollectionCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getIdcardName() {
        return idcardName;
    }

    public void setIdcardName(String idcardName) {
        this.idcardName = idcardName;
    }

    public int getIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(int identityFlag) {
        this.identityFlag = identityFlag;
    }

    public int getIdVerifyReqFlag() {
        return idVerifyReqFlag;
    }

    public void setIdVerifyReqFlag(int idVerifyReqFlag) {
        this.idVerifyReqFlag = idVerifyReqFlag;
    }

    public int getBindingFlag() {
        return bindingFlag;
    }

    public void setBindingFlag(int bindingFlag) {
        this.bindingFlag = bindingFlag;
    }

    public BigDecimal getAviableBalance() {
        return aviableBalance;
    }

    public void setAviableBalance(BigDecimal aviableBalance) {
        this.aviableBalance = aviableBalance;
    }

    public BigDecimal getConsumeBalance() {
        return consumeBalance;
    }

    public void setConsumeBalance(BigDecimal consumeBalance) {
        this.consumeBalance = consumeBalance;
    }

    public BigDecimal getTotalExpectAmount() {
        return totalExpectAmount;
    }

    public void setTotalExpectAmount(BigDecimal totalExpectAmount) {
        this.totalExpectAmount = totalExpectAmount;
    }

    public BigDecimal getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(BigDecimal totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public String getTotalRecommendAmount() {
        return totalRecommendAmount;
    }

    public void setTotalRecommendAmount(String totalRecommendAmount) {
        this.totalRecommendAmount = totalRecommendAmount;
    }

    public int getGoodsCollectionCount() {
        return goodsCollectionCount;
    }

    public void setGoodsCollectionCount(int goodsCollectionCount) {
        this.goodsCollectionCount = goodsCollectionCount;
    }

    public int getMchCollectionCount() {
        return mchCollectionCount;
    }

    public void setMchCollectionCount(int mchCollectionCount) {
        this.mchCollectionCount = mchCollectionCount;
    }

    public int getShopCollectionCount() {
        return shopCollectionCount;
    }

    public void setShopCollectionCount(int shopCollectionCount) {
        this.shopCollectionCount = shopCollectionCount;
    }

    public boolean isBindingFlag() {
        // True only for 1; 0 or any other value means no card is bound.
        return bindingFlag == 1;
    }
}
