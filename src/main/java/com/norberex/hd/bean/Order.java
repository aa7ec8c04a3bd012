/*
 * Holds one order row, for mall and merchant orders alike, and sends it between screens as a
 * Parcelable through ParcelableBean's reflective field copying. Equality and hashing go by orderId
 * alone. A changed copy of an order that comes back from another screen therefore matches the list
 * row it started from. The subclasses WaitForReviewOrder and WaitForReviewMerchantOrder also
 * compare equal to a plain Order with the same orderId.
 */
package com.norberex.hd.bean;

/**
 * An order. Mall orders: status 0 awaiting payment, 1 awaiting shipment, 2 shipped, 3 awaiting
 * review, 5 completed, 7 after-sales requested, 8 after-sales done (shopState 1 refund only,
 * 2 return and refund); merchant (offline) orders: 4 awaiting review, 5 completed, 6 frozen.
 */
public class Order extends ParcelableBean {

    /**
     * Kept apart from orderId. equals and hashCode ignore it, so two rows with different ids but
     * the same orderId count as one order.
     */
    private String id;
    private String orderId;
    private String goodsId;
    private String goodsName;
    private String pic;
    private String spec;
    private String priceId;
    /**
     * The money values here (price, freight, tranAmount) are strings, so any arithmetic needs
     * parsing first. quantity is the only numeric amount.
     */
    private String price;
    private String freight;
    private int quantity;
    private String tranAmount;
    private String tranTime;
    /**
     * Primitive, so an order never given a status reads as 0, which the class comment gives as
     * awaiting payment for mall orders.
     */
    private int status;
    private int shopState;
    private int payType;
    /**
     * Parcel.writeValue parcels it as a single value, so its type must be one that method accepts;
     * otherwise writeToParcel throws.
     */
    private CommodityPriceGroup shopGoodsGroup;
    private String mchName;
    private String commentId;
    private String receiptPeople;
    private String receiptPhone;
    private String receiptAddress;
    private String logisticsNumber;
    private String logisticsCompanyCode;

    /**
     * Builds only an Order. Each subclass declares its own CREATOR so that unparceling gives back
     * the subclass, and the subclass's fields come after Order's in the parcel.
     */
    public static final Creator<Order> CREATOR = creator(Order.class);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(String tranAmount) {
        this.tranAmount = tranAmount;
    }

    public String getTranTime() {
        return tranTime;
    }

    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShopState() {
        return shopState;
    }

    public void setShopState(int shopState) {
        this.shopState = shopState;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public CommodityPriceGroup getShopGoodsGroup() {
        return shopGoodsGroup;
    }

    public void setShopGoodsGroup(CommodityPriceGroup shopGoodsGroup) {
        this.shopGoodsGroup = shopGoodsGroup;
    }

    public String getMchName() {
        return mchName;
    }

    public void setMchName(String mchName) {
        this.mchName = mchName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReceiptPeople() {
        return receiptPeople;
    }

    public void setReceiptPeople(String receiptPeople) {
        this.receiptPeople = receiptPeople;
    }

    public String getReceiptPhone() {
        return receiptPhone;
    }

    public void setReceiptPhone(String receiptPhone) {
        this.receiptPhone = receiptPhone;
    }

    public String getReceiptAddress() {
        return receiptAddress;
    }

    public void setReceiptAddress(String receiptAddress) {
        this.receiptAddress = receiptAddress;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public void setLogisticsNumber(String logisticsNumber) {
        this.logisticsNumber = logisticsNumber;
    }

    public String getLogisticsCompanyCode() {
        return logisticsCompanyCode;
    }

    public void setLogisticsCompanyCode(String logisticsCompanyCode) {
        this.logisticsCompanyCode = logisticsCompanyCode;
    }

    /** The same order when the orderIds are: a screen's copy posted on the event bus finds its list row. */
    @Override
    public boolean equals(Object other) {
        // instanceof, rather than a class check, lets a subclass copy match: a WaitForReviewOrder
        // with orderId "A1" equals an Order with "A1". An order whose orderId is null matches
        // nothing, not even itself, so list lookups such as indexOf don't find it.
        return other instanceof Order && orderId != null && orderId.equals(((Order) other).orderId);
    }

    @Override
    public int hashCode() {
        // Equal orders share an orderId and therefore a hash; every null orderId hashes to 0.
        return orderId == null ? 0 : orderId.hashCode();
    }
}
