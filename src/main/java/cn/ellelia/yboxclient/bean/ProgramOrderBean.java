/*
 * Holds one orderable goods item in a program list and lets it move between Android components as
 * a Parcelable. The item carries its price, stock and order counts, its expiry values and the
 * names of the TVs it is ordered for. Plain getters and setters fill and read each field.
 * writeToParcel and the Parcel constructor form a pair: the constructor reads the fields back in
 * exactly the order they were written, and CREATOR sends system unparcelling to that constructor.
 * Any new field must be written and read at the same position in both.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProgramOrderBean implements Parcelable {
    private int goodsId; // 商品ID
    private String goodsName; // 商品名称
    private double price; // 预估费用
    private int saleNum; // 已定数
    private int stock; // 当前库存
    private String unit; // 单位
    private String picurl;// 图片URL
    private String msg; // 规格描述
    private boolean isSel; // 是否选中
    private int categoryId; // 所属分类
    private int num; // 订购数
    private int endDay; // 到期时间（末日0点时间）
    private int ogId; // 节目单内部编号（关联TV分组使用）
    private List<String> tvs; // 订购TV名称
    private long lifeTime; //产品过期时间
    private boolean delete;//是否删除

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean isSel) {
        this.isSel = isSel;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getOgId() {
        return ogId;
    }

    public void setOgId(int ogId) {
        this.ogId = ogId;
    }

    public List<String> getTvs() {
        return tvs;
    }

    public void setTvs(List<String> tvs) {
        this.tvs = tvs;
    }

    public long getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(long lifeTime) {
        this.lifeTime = lifeTime;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /**
     * The empty constructor leaves numbers at 0 and booleans false. References, including tvs,
     * stay null until setters fill them.
     */
    public ProgramOrderBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.goodsId);
        dest.writeString(this.goodsName);
        dest.writeDouble(this.price);
        dest.writeInt(this.saleNum);
        dest.writeInt(this.stock);
        dest.writeString(this.unit);
        dest.writeString(this.picurl);
        dest.writeString(this.msg);
        // Booleans go out as a single byte, 1 for true and 0 for false. They are read back as true
        // for any nonzero byte.
        dest.writeByte(this.isSel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.num);
        dest.writeInt(this.endDay);
        dest.writeInt(this.ogId);
        // lifeTime and tvs are written after ogId, not in the order they are declared. The Parcel
        // constructor follows this same write order.
        dest.writeLong(this.lifeTime);
        // A null tvs list is written as a null marker, which createStringArrayList turns back into
        // null rather than an empty list.
        dest.writeStringList(this.tvs);
        dest.writeByte(this.delete ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a bean from a Parcel produced by writeToParcel. Reading one value out of step
     * shifts every later field; for example, swapping the lifeTime and tvs reads would take part
     * of a long as a list length.
     */
    protected ProgramOrderBean(Parcel in) {
        this.goodsId = in.readInt();
        this.goodsName = in.readString();
        this.price = in.readDouble();
        this.saleNum = in.readInt();
        this.stock = in.readInt();
        this.unit = in.readString();
        this.picurl = in.readString();
        this.msg = in.readString();
        this.isSel = in.readByte() != 0;
        this.categoryId = in.readInt();
        this.num = in.readInt();
        this.endDay = in.readInt();
        this.ogId = in.readInt();
        this.lifeTime = in.readLong();
        this.tvs = in.createStringArrayList();
        this.delete = in.readByte() != 0;
    }

    /**
     * Lets Android recreate beans, and arrays of them, when this type is unparcelled.
     */
    public static final Creator<ProgramOrderBean> CREATOR = new Creator<ProgramOrderBean>() {
        @Override
        public ProgramOrderBean createFromParcel(Parcel source) {
            return new ProgramOrderBean(source);
        }

        @Override
        public ProgramOrderBean[] newArray(int size) {
            return new ProgramOrderBean[size];
        }
    };
}
