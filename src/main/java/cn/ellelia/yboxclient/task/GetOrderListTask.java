/*
 * Loads details for a batch of goods and opens the payment screen with them. The constructor joins
 * the orders' goods ids into one comma-separated string, and doInBackground queries qryGoodsDetail
 * with it, keeping the response JSON when the exception code is -2. onPostExecute parses either an
 * array or one object, caps each quantity at the days left before lifeTime and starts
 * ProgramPayActivity with the list. Any other result shows an error toast.
 */
package cn.ellelia.yboxclient.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.ProgramPayActivity;
import cn.ellelia.yboxclient.bean.ProgramOrderBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 批量获取节目详情 异步任务
 *
 */
public class GetOrderListTask extends BaseFragmentTask {
	
	private String response;
	/**
	 * Starts empty so that the constructor can append to it.
	 */
	private String ids="";
	private AppCompatActivity act;
	private List<ProgramOrderBean> orderBeanList;
	public GetOrderListTask(List<ProgramOrderBean> orderBeanList, AppCompatActivity act) {
		this.act = act;
		this.orderBeanList = orderBeanList;
		// For goods ids 3, 7 and 9 this builds "3,7,9"; an empty list leaves ids as "".
		for (int i = 0; i < orderBeanList.size(); i++) {
			ids += orderBeanList.get(i).getGoodsId();
			if (i<orderBeanList.size()-1) {
				ids += ",";
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int resultCode = -1;

		try {
			ServerHelper.getInstance().qryGoodsDetail(act, ids);
		} catch (YunmaoException e) {
			int error = e.getErrorCode();
			switch (error) {
			case -2:
				resultCode = -2;
				response = e.getMessage();
				break;
			default:
				resultCode = error;
				break;
			}
		}

		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		switch (result) {
		case -2: {
			ArrayList<ProgramOrderBean> pList = new ArrayList<ProgramOrderBean>();
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// A comma means several ids were sent, so resObject is read as an array; a
					// single id is read as one object.
					if (ids.contains(",")) {
						JSONArray jsonArray = jsonObj.optJSONArray("resObject");
						
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								pList.add(jsonToBean(jsonArray.getJSONObject(i)));
							}
						}
					} else {
						JSONObject resObject = jsonObj.optJSONObject("resObject");
						// If resObject is absent, no goods are added, as with an empty array.
						if (resObject != null) {
							pList.add(jsonToBean(resObject));
						}
					}
					//数量不超过剩余天数
					for (int i = 0; i < pList.size(); i++) {
						long lifeTime = pList.get(i).getLifeTime();
						long cuTime = System.currentTimeMillis();
						// lifeTime is taken as epoch milliseconds, and the days are truncated: 2.5
						// days ahead gives 2. A lifeTime 2.5 days in the past gives -2, which is
						// below any positive quantity and so becomes the quantity.
						int endDay = (int) ((lifeTime - cuTime) / (1000 * 60 * 60 * 24));
						if (pList.get(i).getNum() > endDay) {
							pList.get(i).setNum(endDay);
						}
					}
					
					Intent mIntent = new Intent(act, ProgramPayActivity.class);
					Bundle mBundle = new Bundle();
					// The payment activity receives the capped goods under the key "list".
					mBundle.putParcelableArrayList("list", pList);
					mBundle.putString("oldDd", "1");
					mIntent.putExtras(mBundle);
					act.startActivity(mIntent);
				} catch (JSONException e) {
					// A parse failure shows the same toast as a failed request; an empty response
					// shows nothing and opens nothing.
					Util.toaster(R.string.new_tcxq_list_error);
				}
			}
		}
			break;
		default:
			Util.toaster(R.string.new_tcxq_list_error);
			break;
		}
	}

	/**
	 * Copies one goods JSON object into a ProgramOrderBean. Missing keys get the opt* defaults: 0,
	 * "", false, or NaN for price. The quantity from "goodsNum" is then replaced by the quantity
	 * of the first order in orderBeanList with the same goodsId, and it stays only when no order
	 * matches.
	 */
	private ProgramOrderBean jsonToBean(JSONObject goodObj) {
		ProgramOrderBean programOrderBean = new ProgramOrderBean();

		programOrderBean.setGoodsId(goodObj.optInt("goodsId"));
		programOrderBean.setGoodsName(goodObj.optString("goodsName"));
		programOrderBean.setMsg(goodObj.optString("desc"));
		programOrderBean.setPicurl(goodObj.optString("pic"));
		programOrderBean.setPrice(goodObj.optDouble("price"));
		programOrderBean.setSaleNum(goodObj.optInt("saleNum"));
		programOrderBean.setStock(goodObj.optInt("stock"));
		programOrderBean.setUnit(goodObj.optString("unit"));
		programOrderBean.setLifeTime(goodObj.optLong("lifeTime"));
		programOrderBean.setEndDay(goodObj.optInt("endDay"));
		programOrderBean.setOgId(goodObj.optInt("ogId"));
		programOrderBean.setCategoryId(goodObj.optInt("categoryId"));
		programOrderBean.setNum(goodObj.optInt("goodsNum"));
		programOrderBean.setDelete(goodObj.optBoolean("delete"));
		
		JSONArray tvs = goodObj.optJSONArray("tvs");
		List<String> tvsList = new ArrayList<String>();
		// optJSONArray gives null when "tvs" is missing, and then the list stays empty.
		for (int k = 0; tvs != null && k < tvs.length(); k++) {
			try {
				// A tvs entry that is not an object is logged and skipped, and the rest are still
				// read.
				tvsList.add(tvs.getJSONObject(k).optString("tvName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		programOrderBean.setTvs(tvsList);
		
		for (int i = 0; i < orderBeanList.size(); i++) {
			if (orderBeanList.get(i).getGoodsId() == programOrderBean.getGoodsId()) {
				programOrderBean.setNum(orderBeanList.get(i).getNum());
				break;
			}
		}
		
		return programOrderBean;
	}
}
