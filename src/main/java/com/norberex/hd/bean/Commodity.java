/*
 * Holds one product: cover and slide images, prices and amount as strings, merchant, stock,
 * freight and spec groups, and passes it between Android components either as a Parcel or through
 * Java serialization. Spec options nest two levels: each GoodsSpecWrapper names a spec type and
 * holds its GoodsSpec values, and both levels parcel themselves through their own CREATOR. The
 * getters for slideImages, freight and amount replace a null field with an empty list, a zero
 * BigDecimal or "0.00" and store that value. writeToParcel copies the raw fields, so a default
 * appears in the Parcel only after its getter has run. No serialVersionUID is declared, so adding
 * or renaming a field changes the computed one and makes earlier serialized copies unreadable.
 */
package com.norberex.hd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class Commodity implements Parcelable, Serializable {

    private String coverImage;
    private String detailUrl;
    private String id;
    private String name;
    private String price;
    private String actTag;
    private String amount;
    private String imageTag;
    private String originAmount;

    /**
     * Sales count; it is parcelled as an int right after originAmount, and its position there must
     * match the reading constructor.
     */
    private int salenum;

    public int getGroupPriceFlag() {
        return groupPriceFlag;
    }

    public void setGroupPriceFlag(int groupPriceFlag) {
        this.groupPriceFlag = groupPriceFlag;
    }

    /**
     * Stays 0 unless set, and it is parcelled near the end with collectId and colllectFlag.
     */
    private int groupPriceFlag;

    public String getCollectId() {
        return collectId;
    }

    /**
     * The parameter name has three l's, but the value goes to collectId; the spelling makes no
     * difference here.
     */
    public void setCollectId(String colllectId) {
        this.collectId = colllectId;
    }

    private String collectId;
    public int getColllectFlag() {
        return colllectFlag;
    }

    public void setColllectFlag(int colllectFlag) {
        this.colllectFlag = colllectFlag;
    }

    /**
     * The field and accessor names keep the triple-l spelling, so renaming them would also rename
     * the Java-serialized field.
     */
    private int colllectFlag;
    /**
     * Can be null until getSlideImages() runs, and a null list goes into and comes back out of a
     * Parcel as null.
     */
    private List<String> slideImages;
    private List<String> picDescs;
    private String txtDesc;
    private boolean freeFeight;
    private boolean hasInventory;
    private String mchCode;
    private String mchName;
    private List<GoodsSpecWrapper> specs;
    /**
     * BigDecimal has no typed Parcel writer, so it is written and read back with writeSerializable
     * and readSerializable.
     */
    private BigDecimal freight;
    private String secondCoverImage;
    private String showImage;

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<String> getSlideImages() {
        // Creates and stores an empty LinkedList when the list is null, so callers can iterate, or
        // add items that stay on this object, without a null check.
        if (slideImages == null) slideImages = new LinkedList<>();
        return slideImages;
    }

    public void setSlideImages(List<String> slideImages) {
        this.slideImages = slideImages;
    }

    public List<String> getPicDescs() {
        // Unlike getSlideImages, this getter applies no default and can return null.
        return picDescs;
    }

    public void setPicDescs(List<String> picDescs) {
        this.picDescs = picDescs;
    }

    public String getTxtDesc() {
        return txtDesc;
    }

    public void setTxtDesc(String txtDesc) {
        this.txtDesc = txtDesc;
    }

    public boolean isFreeFeight() {
        return freeFeight;
    }

    public void setFreeFeight(boolean freeFeight) {
        this.freeFeight = freeFeight;
    }

    public boolean isHasInventory() {
        return hasInventory;
    }

    public void setHasInventory(boolean hasInventory) {
        this.hasInventory = hasInventory;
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

    public List<GoodsSpecWrapper> getSpecs() {
        // Can return null; each wrapper inside holds its spec values in getTypeValue().
        return specs;
    }

    public void setSpecs(List<GoodsSpecWrapper> specs) {
        this.specs = specs;
    }

    public BigDecimal getFreight() {
        // A null freight becomes zero (built from "0") and is kept, so later arithmetic and
        // parcelling both see 0 instead of null.
        if (freight == null) freight = new BigDecimal("0");
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public String getSecondCoverImage() {
        return secondCoverImage;
    }

    public void setSecondCoverImage(String secondCoverImage) {
        this.secondCoverImage = secondCoverImage;
    }

    public String getShowImage() {
        return showImage;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    public String getActTag() {
        return actTag;
    }

    public void setActTag(String actTag) {
        this.actTag = actTag;
    }

    public String getAmount() {
        // A missing amount reads as the string "0.00" and is stored; originAmount below gets no
        // such default.
        if (amount == null) amount = "0.00";
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getImageTag() {
        return imageTag;
    }

    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
    }

    public String getOriginAmount() {
        return originAmount;
    }

    public void setOriginAmount(String originAmount) {
        this.originAmount = originAmount;
    }

    public int getSalenum() {
        return salenum;
    }

    public void setSalenum(int salenum) {
        this.salenum = salenum;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.coverImage);
        dest.writeString(this.detailUrl);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.actTag);
        dest.writeString(this.amount);
        dest.writeString(this.imageTag);
        dest.writeString(this.originAmount);
        dest.writeInt(this.salenum);
        dest.writeStringList(this.slideImages);
        dest.writeStringList(this.picDescs);
        dest.writeString(this.txtDesc);
        // Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.freeFeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasInventory ? (byte) 1 : (byte) 0);
        dest.writeString(this.mchCode);
        dest.writeString(this.mchName);
        // Each GoodsSpecWrapper writes itself, and with it its GoodsSpec list, so the whole spec
        // tree goes into this Parcel.
        dest.writeTypedList(this.specs);
        dest.writeSerializable(this.freight);
        dest.writeString(this.secondCoverImage);
        dest.writeString(this.showImage);
        // The last three fields go at the end of the Parcel, after showImage, and are read back in
        // that same final position.
        dest.writeInt(this.groupPriceFlag);
        dest.writeString(this.collectId);
        dest.writeInt(this.colllectFlag);
    }

    /**
     * Leaves every field at its Java default; the lazy getters supply the list, freight and amount
     * defaults on first read.
     */
    public Commodity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the constructor is protected so
     * that CREATOR is the usual way in.
     */
    protected Commodity(Parcel in) {
        this.coverImage = in.readString();
        this.detailUrl = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.price = in.readString();
        this.actTag = in.readString();
        this.amount = in.readString();
        this.imageTag = in.readString();
        this.originAmount = in.readString();
        this.salenum = in.readInt();
        this.slideImages = in.createStringArrayList();
        this.picDescs = in.createStringArrayList();
        this.txtDesc = in.readString();
        this.freeFeight = in.readByte() != 0;
        this.hasInventory = in.readByte() != 0;
        this.mchCode = in.readString();
        this.mchName = in.readString();
        // Rebuilds the nested specs through GoodsSpecWrapper.CREATOR, which in turn rebuilds each
        // value through GoodsSpec.CREATOR.
        this.specs = in.createTypedArrayList(GoodsSpecWrapper.CREATOR);
        // The cast holds because the writer only ever stores the BigDecimal field here, possibly
        // null.
        this.freight = (BigDecimal) in.readSerializable();
        this.secondCoverImage = in.readString();
        this.showImage = in.readString();
        this.groupPriceFlag = in.readInt();
        this.collectId = in.readString();
        this.colllectFlag = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Commodity objects and arrays from a
     * Parcel.
     */
    public static final Creator<Commodity> CREATOR = new Creator<Commodity>() {
        @Override
        public Commodity createFromParcel(Parcel source) {
            return new Commodity(source);
        }

        @Override
        public Commodity[] newArray(int size) {
            return new Commodity[size];
        }
    };

    /**
     * A single selectable spec value, tying a goods id, its own id and a spec info id to a name
     * and value string; unset ids read 0.
     */
    public static class GoodsSpec implements Parcelable, Serializable {
        private int goodsId;
        private int id;
        private int specInfoId;
        private String specName;
        private String specVal;

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSpecInfoId() {
            return specInfoId;
        }

        public void setSpecInfoId(int specInfoId) {
            this.specInfoId = specInfoId;
        }

        public String getSpecName() {
            return specName;
        }

        public void setSpecName(String specName) {
            this.specName = specName;
        }

        public String getSpecVal() {
            return specVal;
        }

        public void setSpecVal(String specVal) {
            this.specVal = specVal;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.goodsId);
            dest.writeInt(this.id);
            dest.writeInt(this.specInfoId);
            dest.writeString(this.specName);
            dest.writeString(this.specVal);
        }

        public GoodsSpec() {
        }

        protected GoodsSpec(Parcel in) {
            this.goodsId = in.readInt();
            this.id = in.readInt();
            this.specInfoId = in.readInt();
            this.specName = in.readString();
            this.specVal = in.readString();
        }

        public static final Creator<GoodsSpec> CREATOR = new Creator<GoodsSpec>() {
            @Override
            public GoodsSpec createFromParcel(Parcel source) {
                return new GoodsSpec(source);
            }

            @Override
            public GoodsSpec[] newArray(int size) {
                return new GoodsSpec[size];
            }
        };
    }

    /**
     * Groups GoodsSpec values under one type name; it parcels the name first and then the typed
     * list.
     */
    public static class GoodsSpecWrapper implements Parcelable, Serializable {
        private String typeName;
        private List<GoodsSpec> typeValue;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public List<GoodsSpec> getTypeValue() {
            return typeValue;
        }

        public void setTypeValue(List<GoodsSpec> typeValue) {
            this.typeValue = typeValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.typeName);
            dest.writeTypedList(this.typeValue);
        }

        public GoodsSpecWrapper() {
        }

        protected GoodsSpecWrapper(Parcel in) {
            this.typeName = in.readString();
            // createTypedArrayList returns null when a null list was written, so typeValue can be
            // null after unparcelling.
            this.typeValue = in.createTypedArrayList(GoodsSpec.CREATOR);
        }

        public static final Creator<GoodsSpecWrapper> CREATOR = new Creator<GoodsSpecWrapper>() {
            @Override
            public GoodsSpecWrapper createFromParcel(Parcel source) {
                return new GoodsSpecWrapper(source);
            }

            @Override
            public GoodsSpecWrapper[] newArray(int size) {
                return new GoodsSpecWrapper[size];
            }
        };
    }
}
