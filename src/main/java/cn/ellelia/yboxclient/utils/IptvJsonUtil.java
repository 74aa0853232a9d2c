/*
 * Fetches program listings for a navigation entry from the server, caches them in the SQLite table
 * iptvesg keyed by navid and navtype, and returns them grouped into an insertion-ordered map of
 * lists. getProgrameList picks the route by navtype: "3" goes to qryWeMediaList and any other
 * value goes to qryProgramByNav. Both read the response body from the message of the
 * YunmaoException that the ServerHelper call throws. Both turn each JSON entry into a ProgramBean
 * and then replace the cached rows through dealWithBeans. getDbProgrameMap builds the same map
 * shape from the cache alone, using the branch flag that qryProgramByNav saved through
 * TabsJsonUtil.
 */
package cn.ellelia.yboxclient.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.DatabaseManager;
import cn.ellelia.yboxclient.helper.ServerHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播控接口通用方法
 */
public class IptvJsonUtil {
	/**
	 * Reads and writes the per-navigation branch flag and refresh time for a navid/navtype pair
	 * through isBranch, updateBranch and updateTime.
	 */
	private TabsJsonUtil tabsJsonUtil = new TabsJsonUtil();

	/**
	 * 先从数据库查询 ，然后放入map中
	 * @param navid
	 * @return
	 */
	public Map<String, List<ProgramBean>> getDbProgrameMap(String navtype, String navid) {
		// This is the offline counterpart of getProgrameList: its keys match what the network
		// methods produce, so callers can treat either result the same way.
		Map<String, List<ProgramBean>> itemMap;
		// Self-media entries carry no branch, so for navtype "3" every row goes under the single
		// key "wemedialist".
		if(!"3".equals(navtype)) {
			List<ProgramBean> tempList = doSelect(navtype, navid);
			// The flag is the value qryProgramByNav last saved with updateBranch, not something
			// derived from the rows.
			boolean enable_branch = tabsJsonUtil.isBranch(navtype, navid);
			itemMap = new LinkedHashMap<>();
			if (enable_branch) {
				for (ProgramBean bean : tempList) {
					// Groups are keyed in first-seen order. For example, rows with branches A, B,
					// A give keys A then B, with two beans under A. A null branch becomes a null
					// key, which LinkedHashMap allows.
					if (itemMap.containsKey(bean.getBranch())) {
						itemMap.get(bean.getBranch()).add(bean);
					} else {
						List<ProgramBean> list = new ArrayList<ProgramBean>();
						list.add(bean);
						itemMap.put(bean.getBranch(), list);
					}
				}
			} else {
				List<ProgramBean> list = new ArrayList<ProgramBean>();
				// The key is put before the loop, so it is present even when the table has no rows
				// for this navigation entry.
				itemMap.put("enable_branch_false", list);
				for (ProgramBean bean : tempList) {
					itemMap.get("enable_branch_false").add(bean);
				}
			}
		} else {
			itemMap = new LinkedHashMap<>();
			List<ProgramBean> tempList = doSelect(navtype, navid);
			List<ProgramBean> list = new ArrayList<ProgramBean>();
			itemMap.put("wemedialist", list);
			for (ProgramBean bean : tempList) {
				itemMap.get("wemedialist").add(bean);
			}
		}
		
		// This method never returns null, whereas the network methods can.
		return itemMap;
        
	}

	/**
	 * 去网络端取数据，并对其进行操作
	 * @param act
	 * @param navtype
	 * @param navid
	 */
	public Map<String, List<ProgramBean>> getProgrameList(AppCompatActivity act, String navtype, String navid) {
		// A null result from either route means the cache was left untouched, so getDbProgrameMap
		// still returns the previous rows.
		if(!"3".equals(navtype)) {
			return qryProgramByNav(act, navtype, navid);
		} else {
			return qryWeMediaList(act, navtype, navid);
		}
	}

	/**
	 * 自媒体数据查询
	 * @param act
	 * @param navid  自媒体的wmIds
	 * @return
	 */
	public Map<String, List<ProgramBean>> qryWeMediaList(AppCompatActivity act, String navtype, String navid) {
		String strResult = null;
		List<ProgramBean> ipTvList = new ArrayList<ProgramBean>();
		// -1 marks that no YunmaoException was caught; strResult then stays null and the method
		// returns null below.
		int resultCode = -1;
		try {
			// 响应内容通过异常的message返回
			ServerHelper.getInstance().qryWeMediaList(act, navid);
		} catch (YunmaoException textException) {
			resultCode = textException.getErrorCode();
			strResult = textException.getMessage();
		}
		// Error code 1 aborts before any parsing, so the cached rows stay as they were.
		if (resultCode == 1) {
			return null;
		}
		if (TextUtils.isEmpty(strResult)) { // 结果为空
			return null;
		}
		try {
			// The response must look like {"resObject":{"dataList":[...]}}. A missing key throws
			// JSONException, which is only logged. The method then returns whatever beans were
			// parsed before the failure and skips the cache refresh.
			JSONObject jsonObject = new JSONObject(strResult);
			JSONObject resObject = jsonObject.getJSONObject("resObject");
			JSONArray dataList = resObject.getJSONArray("dataList");

			for (int j = 0; j < dataList.length(); j++) {
				JSONObject cjson = dataList.getJSONObject(j);
				ProgramBean bean = new ProgramBean();
				// The opt getters return "" or 0 for missing fields instead of throwing, so a
				// sparse entry still yields a bean.
				bean.setName(cjson.optString("name"));
				bean.setCoverImgUrl(cjson.optString("coverImgUrl"));
				bean.setCreatetime(cjson.optLong("createtime"));
				bean.setDuration(cjson.optInt("duration"));
				bean.setMediaUrl(cjson.optString("mediaUrl"));
				bean.setPlayNum(cjson.optInt("playNum"));
				bean.setWmId(cjson.optInt("wmId"));
				bean.setDesc(cjson.optString("desc"));
				bean.setSource(cjson.optString("source"));
				bean.setPraiseNum(cjson.optInt("praiseNum"));
				// Marks the bean as self-media; the value is stored in the zmt column and read
				// back by getOneByCourse.
				bean.setM_zmt(1);
				ipTvList.add(bean);
			}

			// Reached only if the whole array parsed, so a partial list never replaces the cache.
			dealWithBeans(ipTvList, navtype, navid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//这里构造数据，因为自媒体没有branch字段，所以肯定需要处理，这里不需要考虑enable_branch
		Map<String, List<ProgramBean>> itemMap = new LinkedHashMap<>();//保证有序
		List<ProgramBean> list = new ArrayList<ProgramBean>();
		// This is the same fixed key as the navtype "3" path of getDbProgrameMap.
		itemMap.put("wemedialist", list);
		for (ProgramBean bean : ipTvList) {
			itemMap.get("wemedialist").add(bean);
		}
		return itemMap;
	}

	/**
	 * 根据navId, tabId, typeId 来查询对应的tab下所有program
	 * @param act
	 * @param navtype 展示方式
	 * @param navid 导航id
	 * @return
	 */
	public Map<String, List<ProgramBean>> qryProgramByNav(AppCompatActivity act, String navtype, String navid) {
		String strResult = null;
		// Stays false unless the IPTV or DVBC section enables branching; this is also the value
		// saved by updateBranch.
		boolean enable_branch = false;
		List<ProgramBean> ipTvList = new ArrayList<ProgramBean>();
		int resultCode = -1;
		try {
			// 和播控接口交互，响应内容通过异常的message返回
			ServerHelper.getInstance().qryProgramByNav(act, navtype, navid);
		} catch (YunmaoException textException) {
			resultCode = textException.getErrorCode();
			strResult = textException.getMessage();
		}
		if (resultCode == 1) {
			return null;
		}
		if (TextUtils.isEmpty(strResult)) { // 结果为空
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			JSONObject resObject = jsonObject.getJSONObject("resObject");
			// Both the IPTV and the DVBC sections are optional. IPTV beans are appended first, so
			// they come before DVBC beans in the list and inside each branch group.
			JSONObject iptvObj = resObject.optJSONObject("IPTV");
			if(null != iptvObj) {
				JSONArray iptvArray = iptvObj.getJSONArray("epg");
				// A missing enable_branch reads as false.
				enable_branch = iptvObj.optBoolean("enable_branch");
				madeData(ipTvList, iptvArray, "iptv", navtype);
			}
			
			JSONObject dvbcObj = resObject.optJSONObject("DVBC");
			if(null != dvbcObj) {
				// Branching is on if either section enables it: an IPTV true keeps it, otherwise
				// the DVBC value decides.
				if(enable_branch) {
					enable_branch = true;
				} else {
					enable_branch = dvbcObj.optBoolean("enable_branch");
				}
				JSONArray dvbcArray = dvbcObj.getJSONArray("epg");
				madeData(ipTvList, dvbcArray, "dvbc", navtype);
			}

			// 删除旧数据后重新存储从服务器获取得到的bean数组
			dealWithBeans(ipTvList, navtype, navid);
			// Runs only after a full parse. On JSONException both the cache refresh and the flag
			// update are skipped, yet the partly built list is still grouped below.
			tabsJsonUtil.updateBranch(navtype, navid, enable_branch);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        Map<String, List<ProgramBean>> itemMap = new LinkedHashMap<>();//保证有序
        // Uses the same grouping as getDbProgrameMap, so fresh and cached maps share keys for the
        // same data.
        if(enable_branch) {
        	for (ProgramBean bean : ipTvList) {
				if (itemMap.containsKey(bean.getBranch())) {
					itemMap.get(bean.getBranch()).add(bean);
				} else {
					List<ProgramBean> list = new ArrayList<ProgramBean>();
					list.add(bean);
					itemMap.put(bean.getBranch(), list);
				}
			}
        } else {
        	List<ProgramBean> list = new ArrayList<ProgramBean>();
			itemMap.put("enable_branch_false", list);
			for (ProgramBean bean : ipTvList) {
				itemMap.get("enable_branch_false").add(bean);
			}
        }
        
		return itemMap;
	}

	/**
	 * 将服务器返回的结果进行重新合成(ipTvList),方便插入数据库
	 * @param ipTvList
	 * @param jsonArray
	 * @param type
	 * @param tabtype
	 * @throws JSONException
	 */
	public void madeData(List<ProgramBean> ipTvList, JSONArray jsonArray, String type, String tabtype) throws JSONException {
		// Flattens an array of epg groups, each holding a branch and a programs array, into
		// ipTvList. It appends without clearing, so IPTV and DVBC results end up in one list. type
		// is "iptv" or "dvbc".
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			JSONArray cArray = json.getJSONArray("programs");
			// Groups without a branch field fall under "其他".
			String branch = json.optString("branch", "其他");
			for(int j=0; j < cArray.length(); j++) {
				JSONObject cjson = cArray.getJSONObject(j);
				
				ProgramBean bean = new ProgramBean();
				bean.setName(cjson.optString("name"));
				bean.setLogo(cjson.optString("image"));
				bean.setIpTvUrl(cjson.optString("URL"));
				bean.setId(cjson.optInt("id"));
				bean.setCreateat(cjson.optInt("created_at"));
				bean.setBranch(branch);
				// Default frequency for IPTV beans; DVBC beans overwrite it below with their own
				// freq.
				bean.setFreqValue("30");
				bean.setEncode(cjson.optInt("encode"));
				if(bean.getEncode() == 1) {
					// 对播放地址进行签名
					String time=String.valueOf(System.currentTimeMillis()/1000);
					String iptvUrl=bean.getIpTvUrl();
					
					String uri=iptvUrl.substring(iptvUrl.lastIndexOf("//")+2);
					uri=uri.substring(uri.indexOf("/"));
					String bUrl = "YOUR_IPTV_URL_KEY" + uri + time;
					// The secret is the MD5 of the fixed key, the path and the time. It is
					// appended as a query string, giving for example
					// ".../a.m3u8?wsSecret=<md5>&wsTime=<time>". The signed URL is cached with the
					// timestamp from parse time.
					iptvUrl = iptvUrl+"?wsSecret="+MD5Util.getMD5(bUrl)+"&wsTime="+time;
					
					bean.setIpTvUrl(iptvUrl);
				}
				bean.setChannel(cjson.optString("channel"));
				bean.setSnap(cjson.optString("snap"));
				bean.setShow(cjson.optString("show"));
				bean.setRatio(cjson.optInt("ratio"));
				// These defaults mark a plain IPTV bean; the URLS block and the dvbc branch below
				// change them.
				bean.setIptv(1);
				bean.setIptvtype(0);
				// programId is kept as text; a missing field becomes "0".
				bean.setProgramId(""+cjson.optInt("programId"));

                //多信源列表
				if(!"".equals(cjson.optString("URLS"))) {
					JSONArray urlsArray = cjson.getJSONArray("URLS");
					List<String> lUrls = new ArrayList<String>();
					for (int k = 0; k < urlsArray.length(); k++) {
						lUrls.add(urlsArray.getString(k));
					}
					bean.setUrls(lUrls);
					// iptvtype 1 marks a bean with several sources; playType falls back to 0 when
					// type is absent.
					bean.setIptvtype(1);

					bean.setPlayType(cjson.optInt("type", 0));
				}
				// Booleans are stored as 1 or 0 for the database; hadBuy and ownerHadBuy map true
				// to 1.
				bean.setHadBuy(cjson.optBoolean("hadBuy") ? 1 : 0);//已经购买
				bean.setOwnerHadBuy(cjson.optBoolean("ownerHadBuy") ? 1 : 0);
				bean.setEndtime(cjson.optLong("endtime"));//观看截止时间，endtime
				// The mapping here is inverted: free true gives 0, and false or missing gives 1.
				bean.setFree(cjson.optBoolean("free") ? 0 : 1);//观看方式
				bean.setFreeTime(cjson.optInt("freeTime"));//免费观看时，某截止时间点之前都是免费观看
				bean.setTvId(cjson.optInt("tvId"));//节目id
				//是否具有观看权限，有，则为可不看广告直接观看
				bean.setWatchPermission(cjson.optBoolean("watchPermission") ? 0 : 1); //0 有观看权限 1广告
				
				// DVBC beans switch iptv off and carry freq and sid in place of the default "30".
				if("dvbc".equals(type)) {
					bean.setDvbc(1);
					
					bean.setIptv(0);
					String freq = cjson.optString("freq");
					String sid = cjson.optString("sid");
					bean.setFreqValue(freq);
					bean.setServiceId(sid);
				}
				ipTvList.add(bean);
			}
		}
	}

	/**
	 * 删除旧数据后重新存储
	 * @param list
	 */
	private void dealWithBeans(List<ProgramBean> list, String navtype, String navid)  {
		// 删除所有数据
		deleteAll(navtype, navid);
		// 插入所有数据
		insertAll(list, navtype, navid);
		// Records the refresh time only after the delete and the insert have finished.
		tabsJsonUtil.updateTime(navtype, navid);
	}
	/**
	 * 向数据库中插入数据
	 * */
	private void insertAll(List<ProgramBean> list, String navtype, String navid) {
		// The database is opened once for the whole batch and closed after the last insert.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < list.size(); i++) {
			ContentValues initialValues = initialValues(list.get(i));
			// navid and navtype are added to every row so that deleteAll and doSelect can find the
			// set again.
			initialValues.put("navid", navid);
			initialValues.put("navtype", navtype);
			// Each row is a separate insert with no enclosing transaction, and the returned row id
			// is not checked.
			db.insert("iptvesg", null, initialValues);
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 删除数据
	 *
	 * */
	private void deleteAll(String navtype, String navid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Removes only this navid/navtype set; cached rows of other navigation entries stay.
		String sql="delete from iptvesg where navid=? and navtype=?";
		db.execSQL(sql, new Object[]{String.valueOf(navid), String.valueOf(navtype)});
		DatabaseManager.getInstance().closeDatabase();
	}
	/**
	 * 查询数据
	 *
	 * */
	public List<ProgramBean> doSelect(String navtype, String navid) {
		// 查询数据库，获取所有item
		SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
		List<ProgramBean> list = new ArrayList<ProgramBean>();
		// Both ids are bound as strings. With no ORDER BY, rows come back in the table's own
		// order.
		Cursor cursor = mDb.rawQuery("select * from iptvesg where navid=? and navtype=?",
				new String[]{String.valueOf(navid), String.valueOf(navtype)});
		// The cursor is closed after reading, then the database handle is released.
		while(cursor.moveToNext()) {
			ProgramBean bean = getOneByCourse(cursor);
			list.add(bean);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * 通过programId查询一条节目信息
	 * @param programId
	 * @return
	 */
	public ProgramBean doSelectOne(String programId) {
		// 查询数据库，获取一条item
		SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
		ProgramBean bean = null;
		Cursor cursor = mDb.rawQuery("select * from iptvesg where programId=?",
				new String[]{String.valueOf(programId)});
        // Only the first matching row is read, and null is returned when none match. If several
        // navigation sets cache the same programId, which copy comes back depends on row order.
        if(cursor.moveToNext()) {
        	bean = getOneByCourse(cursor);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return bean;
	}

	/**
	 * 更新观看权限.
	 * @param bean
	 */
	public void updateWatchPermission(ProgramBean bean) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		System.currentTimeMillis();
		// Updates every cached row with this programId, across all navid/navtype sets. endtime is
		// written as text, matching initialValues and the parse in getOneByCourse.
		String sql = "update iptvesg set watchPermission=? ,endtime=? where programId=?";
		db.execSQL(sql, new Object[]{bean.getWatchPermission(), "" + bean.getEndtime(),
				String.valueOf(bean.getProgramId())});
		DatabaseManager.getInstance().closeDatabase();
	}
	/**
	 * Maps one cursor row to a ProgramBean, the reverse of initialValues; the column names on both
	 * sides must match.
	 */
	private ProgramBean getOneByCourse(Cursor cursor) {
		ProgramBean item = new ProgramBean();
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
		item.setServiceId(cursor.getString(cursor.getColumnIndex("serviceId")));
		item.setFreqValue(cursor.getString(cursor.getColumnIndex("freqValue")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
		item.setIpTvUrl(cursor.getString(cursor.getColumnIndex("ipTvUrl")));
		item.setCreateat(cursor.getInt(cursor.getColumnIndex("createat")));
		item.setBranch(cursor.getString(cursor.getColumnIndex("branch")));
		item.setCurrentGuideIndex(cursor.getInt(cursor.getColumnIndex("currentGuide")));
		item.setNextGuideIndex(cursor.getInt(cursor.getColumnIndex("nextGuide")));
		item.setIptv(cursor.getInt(cursor.getColumnIndex("iptv")));
		item.setEncode(cursor.getInt(cursor.getColumnIndex("encode")));
		item.setIptvtype(cursor.getInt(cursor.getColumnIndex("iptvtype")));
		item.setUrls(getSS(cursor.getString(cursor.getColumnIndex("urls"))));
		item.setPlayType(cursor.getInt(cursor.getColumnIndex("playType")));
		item.setModel(cursor.getInt(cursor.getColumnIndex("model")));
		item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		item.setVedio(cursor.getString(cursor.getColumnIndex("vedio")));
		item.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
		item.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
		item.setShow(cursor.getString(cursor.getColumnIndex("show")));
		item.setSnap(cursor.getString(cursor.getColumnIndex("snap")));
		// endtime is stored as text and parsed here, so a null or non-numeric value throws
		// NumberFormatException.
		item.setEndtime(Long.parseLong(cursor.getString(cursor.getColumnIndex("endtime"))));
		item.setFree(cursor.getInt(cursor.getColumnIndex("free")));
		item.setFreeTime(cursor.getInt(cursor.getColumnIndex("freeTime")));
		item.setTvId(cursor.getInt(cursor.getColumnIndex("tvId")));
		item.setWatchPermission(cursor.getInt(cursor.getColumnIndex("watchPermission")));
		item.setDvbc(cursor.getInt(cursor.getColumnIndex("dvbc")));
		item.setHadBuy(cursor.getInt(cursor.getColumnIndex("hadbuy")));
		item.setOwnerHadBuy(cursor.getInt(cursor.getColumnIndex("ownerhadbuy")));
		item.setCoverImgUrl(cursor.getString(cursor.getColumnIndex("coverImgUrl")));
		item.setCreatetime(cursor.getInt(cursor.getColumnIndex("createtime")));
		item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		item.setMediaUrl(cursor.getString(cursor.getColumnIndex("mediaUrl")));
		item.setPlayNum(cursor.getInt(cursor.getColumnIndex("playNum")));
		item.setWmId(cursor.getInt(cursor.getColumnIndex("wmId")));
		item.setM_zmt(cursor.getInt(cursor.getColumnIndex("zmt")));
		item.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
		item.setSource(cursor.getString(cursor.getColumnIndex("source")));
		item.setPraiseNum(cursor.getInt(cursor.getColumnIndex("praiseNum")));
		return item;
	}
	
	/**
	 * 处理插入的数据
	 * @param bean
	 * @return
	 */
	private ContentValues initialValues(ProgramBean bean) {
		// Column names here mirror the reads in getOneByCourse, so adding a field means changing
		// both methods.
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", bean.getId());
		initialValues.put("programId", bean.getProgramId());
		initialValues.put("serviceId", bean.getServiceId());
		initialValues.put("freqValue", bean.getFreqValue());
		initialValues.put("name", bean.getName());
		initialValues.put("logo", bean.getLogo());
		initialValues.put("ipTvUrl", bean.getIpTvUrl());
		initialValues.put("createat", bean.getCreateat());
		initialValues.put("branch", bean.getBranch());
		initialValues.put("currentGuide", bean.getCurrentGuideIndex());
		initialValues.put("nextGuide", bean.getNextGuideIndex());
		initialValues.put("iptv", bean.getIptv());
		initialValues.put("encode", bean.getEncode());
		initialValues.put("iptvtype", bean.getIptvtype());
		// The URL list is joined with commas by getUrls and split back by getSS.
		initialValues.put("urls", getUrls(bean.getUrls()));
		initialValues.put("playType", bean.getPlayType());
		initialValues.put("model", bean.getModel());
		initialValues.put("title", bean.getTitle());
		initialValues.put("vedio", bean.getVedio());
		initialValues.put("ratio", bean.getRatio());
		initialValues.put("channel", bean.getChannel());
		initialValues.put("show", bean.getShow());
		initialValues.put("snap", bean.getSnap());
		initialValues.put("endtime", bean.getEndtime()+"");
		initialValues.put("free", bean.getFree());
		initialValues.put("freeTime", bean.getFreeTime());
		initialValues.put("tvId", bean.getTvId());
		initialValues.put("watchPermission", bean.getWatchPermission());
		initialValues.put("dvbc", bean.getDvbc());
		initialValues.put("hadbuy", bean.getHadBuy());
		initialValues.put("ownerhadbuy", bean.getOwnerHadBuy());
		initialValues.put("coverImgUrl", bean.getCoverImgUrl());
		initialValues.put("createtime", bean.getCreatetime());
		initialValues.put("duration", bean.getDuration());
		initialValues.put("mediaUrl", bean.getMediaUrl());
		initialValues.put("playNum", bean.getPlayNum());
		initialValues.put("wmId", bean.getWmId());
		initialValues.put("zmt", bean.getM_zmt());
		initialValues.put("desc", bean.getDesc());
		initialValues.put("source", bean.getSource());
		initialValues.put("praiseNum", bean.getPraiseNum());
		return initialValues;
	}

	/**
	 * Joins with commas and no trailing comma: [a, b] gives "a,b", and a null or empty list gives
	 * "". A URL that contains a comma comes back from getSS as two entries.
	 */
	private String getUrls(List<String> urls) {
		String ss = "";
		if (urls != null && urls.size()>0) {
			for(int i=0;i<urls.size();i++) {
				ss = ss+urls.get(i);
				if(i < urls.size()-1) {
					ss = ss + ",";
				}
			}
		}
		return ss;
	}

	/**
	 * 将URLS为","组成
	 * @param str
	 * @return
	 */
	private List<String> getSS(String str) {
		// Returns an empty list rather than null when Util.isEmpty reports the string empty. "a,b"
		// gives [a, b], and split drops trailing empty pieces.
		List<String> urls = new ArrayList<>();
		if(!Util.isEmpty(str)) {
			String[] ss = str.split(",");
			for(String s:ss) {
				urls.add(s);
			}
		}
		return urls;
	}
}
