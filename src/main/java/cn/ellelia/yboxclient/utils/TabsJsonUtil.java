/*
 * Keeps a local copy of the navigation tabs in the iptvtabs table and answers per-tab questions
 * about it. getFromNet asks ServerHelper for the tab list and parses each entry of the resObject
 * array into a TabBean. It then replaces every row of the table with the new list, copying each
 * old row's branch value onto the matching new row. The other public methods read or rewrite
 * createtime and branch for one tab, keyed by navid and navtype, and isOverdue treats a tab as
 * fresh for 300 seconds after its createtime. Each database method opens through DatabaseManager
 * and closes it before returning.
 */
package cn.ellelia.yboxclient.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.TabBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.db.DatabaseManager;
import cn.ellelia.yboxclient.helper.ServerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsJsonUtil {

	
	/**
	 * Returns null when the error code is 1 or the response text is empty. If parsing stops with a
	 * JSONException, the beans parsed so far are returned and the table is not rewritten.
	 */
	public List<TabBean> getFromNet(AppCompatActivity act) {
		List<TabBean> list = new ArrayList<TabBean>();
		String responseStr = null;
		int errorCode = -1;

		// the response text arrives through the exception message
		try {
			ServerHelper.getInstance().qryIndexNav(act);
		} catch (YunmaoException e) {
			errorCode = e.getErrorCode();
			responseStr = e.getMessage();
		}

		if (errorCode == 1) {
			list = null;
		} else if (TextUtils.isEmpty(responseStr)) {
			list = null;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(responseStr);
				JSONArray resObjectSet = jsonObj.getJSONArray("resObject");

				// A missing "resObject" array makes getJSONArray throw JSONException, so the table
				// is left untouched.
				for (int i = 0; i < resObjectSet.length(); i++) {
					JSONObject json = resObjectSet.getJSONObject(i);
					// Only id, name and type come from the JSON. createtime and branch keep
					// whatever a new TabBean holds, and insertAll writes those values.
					TabBean tBean = new TabBean();
					tBean.setId(json.optString("navId"));
					tBean.setName(json.optString("navName"));
					tBean.setType(json.optString("navType"));
					list.add(tBean);
				}
				dealWithBeans(list);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * The old rows must be read before deleteAll, because they are the only source of the branch
	 * values restored afterwards. A tab missing from the new list matches no rows in the update,
	 * so its old flag is dropped along with it.
	 */
	private void dealWithBeans(List<TabBean> list){
		List<TabBean> tabs = selectAll();
		deleteAll();
		insertAll(list);
		updateAllBranch(tabs);
	}
	
	private void insertAll(List<TabBean> list) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < list.size(); i++) {
			ContentValues initialValues = initialValues(list.get(i));
			db.insert("iptvtabs", null, initialValues);
		}
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void deleteAll() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("delete from iptvtabs");
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void updateAllBranch(List<TabBean> tabs) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		for (int i = 0; i < tabs.size(); i++) {
			// Matches by navid and navtype, so a restored flag lands only on a new row with the
			// same pair. The branch value is written straight into the SQL text.
			db.execSQL("update iptvtabs set branch="+tabs.get(i).getBranch()+" where navid=? and navtype=?", new Object[]{tabs.get(i).getId(), tabs.get(i).getType()});
		}
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void updateTime(String navtype,String navid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		long time = System.currentTimeMillis();
		db.execSQL("update iptvtabs set createtime="+time+" where navid=? and navtype=?", new Object[]{navid, navtype});
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void updateTime(String navtype,String navid ,boolean overdue) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Backdates createtime by 400 seconds, past the 300-second window in isOverdue, so the tab
		// reads as overdue at once: now minus (now - 400000) is 400000 ms, which is 400 s and not
		// under 300. The overdue argument itself is never read.
		long time = System.currentTimeMillis()-400*1000;
		db.execSQL("update iptvtabs set createtime="+time+" where navid=? and navtype=?", new Object[]{navid, navtype});
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void updateBranch(String navtype,String navid ,boolean branch) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("update iptvtabs set branch="+(branch ? 1 : 0)+" where navid=? and navtype=?", new Object[]{navid, navtype});
		DatabaseManager.getInstance().closeDatabase();
	}
	
	
	/**
	 * Returns false when no row matches. It returns true only when the stored branch is exactly 1,
	 * the value updateBranch writes for true.
	 */
	public boolean isBranch(String navtype,String navid) {
		boolean isBranch = false;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select * from iptvtabs where navid=?"+"  and navtype=?", new String[]{String.valueOf(navid), String.valueOf(navtype)});
		if(cursor.moveToNext()) {
			TabBean bean = getOneByCourse(cursor);
			if(bean.getBranch()==1){
				isBranch = true;
			}else{
				isBranch = false;
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		return isBranch;
	}
	
	
	public boolean isOverdue(String navtype,String navid) {
		// Starts as overdue, so a tab with no row counts as stale.
		boolean isOverdue = true;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select * from iptvtabs where navid=? and navtype=?", new String[]{String.valueOf(navid), String.valueOf(navtype)});
		if(cursor.moveToNext()) {
			long currTime = System.currentTimeMillis();
			long lastTime = cursor.getLong(cursor.getColumnIndex("createtime"));
			// Milliseconds are truncated to whole seconds before the comparison: 299999 ms gives
			// 299 and the tab stays fresh, while 300000 ms gives 300 and it is overdue.
			if((currTime-lastTime)/1000 < 300L){
				isOverdue = false;
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		return isOverdue;
	}
	
	
	
	
	public List<TabBean> selectAll() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		List<TabBean> list = new ArrayList<TabBean>();
		Cursor cursor = db.rawQuery("select * from iptvtabs", null);
		while(cursor.moveToNext()) {
			TabBean bean = getOneByCourse(cursor);
			list.add(bean);
		}
		DatabaseManager.getInstance().closeDatabase();
		return list;		
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first.
	 */
	private TabBean getOneByCourse(Cursor cursor) {
		TabBean item = new TabBean();
		item.setId(cursor.getString(cursor.getColumnIndex("navid")));
		item.setName(cursor.getString(cursor.getColumnIndex("navname")));
		item.setType(cursor.getString(cursor.getColumnIndex("navtype")));
		item.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
		item.setBranch(cursor.getInt(cursor.getColumnIndex("branch")));
		return item;
	}
	
	/**
	 * These column names must match the ones read in getOneByCourse for rows to round-trip.
	 */
	private ContentValues initialValues(TabBean tabBean) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("navid", tabBean.getId());
		initialValues.put("navname", tabBean.getName());
		initialValues.put("navtype", tabBean.getType());
		initialValues.put("createtime", tabBean.getCreatetime());
		initialValues.put("branch", tabBean.getBranch());
		return initialValues;
	}
}
