/*
 * Carries one sign-in gift option: its cost and granted days as strings, a product order id, and a
 * separate integer day count.
 */
package cn.ellelia.yboxclient.bean;

/**
 * 签到礼物
 */

public class SignGiftBean {
    private String cost;//要花多少钱
    private String day;//赠送多少天
    private int orderid;//产品ID
    private int dayNum;//天数

    public SignGiftBean() {

    }

    /**
     * dayNum stays 0 with this constructor; the four-argument form sets it.
     */
    public SignGiftBean(String cost, String day, int orderid) {
        this.cost = cost;
        this.day = day;
        this.orderid = orderid;
    }

    public SignGiftBean(String cost, String day, int orderid, int dayNum) {
        this.cost = cost;
        this.day = day;
        this.orderid = orderid;
        this.dayNum = dayNum;


    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }
}
