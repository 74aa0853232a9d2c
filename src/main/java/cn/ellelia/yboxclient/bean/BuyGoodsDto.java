/*
 * Holds one goods id and quantity pair as plain ints, both 0 until set, with no validation of
 * either value.
 */
package cn.ellelia.yboxclient.bean;

/**
 * One goods line of a buy request; fastjson writes it through the getters as
 * {"goodsId":..,"goodsNum":..}.
 */
public class BuyGoodsDto {
	private int goodsId;
	private int goodsNum;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}
}
