/*
 * Describes one shopping-cart line item: product, merchant, chosen spec and price ids, stock,
 * quantity, owner and a checked flag. LiteOrm can store it through the @PrimaryKey id, and it
 * passes between Android components as a Parcel. The price and freight getters turn null into "0"
 * and "0.00" and keep those values. writeToParcel sends the raw fields, in the same order the
 * protected constructor reads them.
 */
package com.norberex.hd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

public class CommodityInShoppingCar implements Parcelable {

    /**
     * With AssignType.BY_MYSELF the database does not generate the key; the field initializer
     * stamps the creation time in milliseconds, so two items built in the same millisecond get the
     * same id unless setId changes one.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long id = System.currentTimeMillis();

    private String mchCode;
    private String mchName;
    private String commodityId;
    private String commodityName;
    private String commodityLogo;
    private String priceid;

    public String getGoodsSpecId() {
        return goodsSpecId;
    }

    public void setGoodsSpecId(String goodsSpecId) {
        this.goodsSpecId = goodsSpecId;
    }

    private String goodsSpecId;

    /**
     * Stock count as an int, kept separate from buyNumber, which is the quantity in the cart.
     */
    private int inventory;
    private String goodsSpec;

    private String specids;

    private String price;
    /**
     * Starts false and is parcelled last as a byte, 1 for true and 0 for false.
     */
    private boolean checked = false;

    public String getFreight() {
        // A missing freight reads as "0.00" and is stored, so it is parcelled from then on; until
        // this getter runs, a null is parcelled instead.
        if (freight == null) freight = "0.00";
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    private String freight;

    private int buyNumber;
    private String userId;

    /**
     * Only the id initializer runs here, so a new item gets the current time as its key and every
     * other field stays null or zero.
     */
    public CommodityInShoppingCar() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMchCode() {
        return mchCode;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public String getMchName() {
        return mchName;
    }

    public void setMchName(String mchName) {
        this.mchName = mchName;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }


    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getCommodityLogo() {
        return commodityLogo;
    }

    public void setCommodityLogo(String commodityLogo) {
        this.commodityLogo = commodityLogo;
    }

    public String getPriceid() {
        return priceid;
    }

    public void setPriceid(String priceid) {
        this.priceid = priceid;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public String getSpecids() {
        return specids;
    }

    public void setSpecids(String specids) {
        this.specids = specids;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrice() {
        // Null price becomes "0", without decimals, unlike the "0.00" freight default above, so
        // code that parses or shows the price may see either form.
        if (price == null) price = "0";
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Prints only the id and the merchant and product names and ids; spec, price, quantity and
        // checked state are left out.
        return "CommodityInShoppingCar{" +
                "id=" + id +
                ", mchCode='" + mchCode + '\'' +
                ", mchName='" + mchName + '\'' +
                ", commodityId='" + commodityId + '\'' +
                ", commodityName='" + commodityName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the protected constructor exactly, from id first to the checked
        // byte last.
        dest.writeLong(this.id);
        dest.writeString(this.mchCode);
        dest.writeString(this.mchName);
        dest.writeString(this.commodityId);
        dest.writeString(this.commodityName);
        dest.writeString(this.commodityLogo);
        dest.writeString(this.priceid);
        dest.writeString(this.goodsSpecId);
        dest.writeInt(this.inventory);
        dest.writeString(this.goodsSpec);
        dest.writeString(this.specids);
        dest.writeString(this.price);
        dest.writeString(this.freight);
        dest.writeInt(this.buyNumber);
        dest.writeString(this.userId);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * The id initializer first stores the current time, and readLong() then overwrites it with the
     * parcelled id, so the original key survives the round trip.
     */
    protected CommodityInShoppingCar(Parcel in) {
        this.id = in.readLong();
        this.mchCode = in.readString();
        this.mchName = in.readString();
        this.commodityId = in.readString();
        this.commodityName = in.readString();
        this.commodityLogo = in.readString();
        this.priceid = in.readString();
        this.goodsSpecId = in.readString();
        this.inventory = in.readInt();
        this.goodsSpec = in.readString();
        this.specids = in.readString();
        this.price = in.readString();
        this.freight = in.readString();
        this.buyNumber = in.readInt();
        this.userId = in.readString();
        this.checked = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild cart items and arrays of them from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<CommodityInShoppingCar> CREATOR = new Parcelable.Creator<CommodityInShoppingCar>() {
        @Override
        public CommodityInShoppingCar createFromParcel(Parcel source) {
            return new CommodityInShoppingCar(source);
        }

        @Override
        public CommodityInShoppingCar[] newArray(int size) {
            return new CommodityInShoppingCar[size];
        }
    };
}
