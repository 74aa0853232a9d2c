/*
 * Gson deserializer that turns a JSON object into a list of cities sorted by the first pinyin
 * letter of each name, keeping the "hots" array aside. deserialize passes both arrays through
 * getCityArrayFrom, which builds a CityBean with name, code and a sort letter for each object
 * element. Only the "cities" list is sorted and returned; without that key the result is null.
 * getHotCities returns what the last deserialize call stored, and a later call whose JSON lacks
 * "hots" leaves the earlier value in place.
 */
package cn.ellelia.yboxclient.bean;

import cn.ellelia.yboxclient.utils.HanziToPinyin;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CityDeserializer implements JsonDeserializer<List<CityBean>> {
	/**
	 * Kept on the instance so callers can read it after Gson finishes; it stays null until JSON
	 * with "hots" is deserialized.
	 */
	private List<CityBean> hotCities;

	@Override
	public List<CityBean> deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		if (obj.has("hots")) {
			JsonArray hotArray = obj.getAsJsonArray("hots");
			hotCities = getCityArrayFrom(hotArray);
		}

		List<CityBean> cities = null;
		if (obj.has("cities")) {
			JsonArray cityArray = obj.getAsJsonArray("cities");
			cities = getCityArrayFrom(cityArray);

			if (cities != null) {
				// Collections.sort is stable and the comparator returns 0 for equal letters, so
				// cities under one letter keep their JSON order.
				Collections.sort(cities, new PinyinComparator());
			}
		}

		return cities;
	}

	public List<CityBean> getHotCities() {
		return hotCities;
	}

	private List<CityBean> getCityArrayFrom(JsonArray jsonArray) {
		List<CityBean> cityArray = null;
		if (jsonArray != null) {
			cityArray = new ArrayList<CityBean>(jsonArray.size());
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonElement jsonElement = jsonArray.get(i);
				// Elements that are not objects are skipped, so the result can be shorter than the
				// JSON array.
				if (jsonElement.isJsonObject()) {
					JsonObject jsonObj = jsonElement.getAsJsonObject();
					CityBean bean = new CityBean();

					if (jsonObj.has("name")) {
						bean.setName(jsonObj.get("name").
								getAsString());
					}

					if (jsonObj.has("code")) {
						bean.setCityCode(jsonObj.get("code").
								getAsString());
					}

					// Only the first character of the name decides the group, and it is read
					// through getName, so a city whose object has no usable name cannot get a sort
					// letter here.
					String pinyin = HanziToPinyin.getInstance()
							.getHanyuPinyinString(bean.getName().charAt(0));
					String sortString = pinyin.substring(0, 1).
							toUpperCase(Locale.getDefault());

					// For example, a first character whose pinyin starts with "b" gives "B";
					// anything that is not A to Z after uppercasing is grouped under "#".
					if (sortString.matches("[A-Z]")) {
						bean.setSortLetters(sortString);
					} else {
						bean.setSortLetters("#");
					}

					cityArray.add(bean);
				}
			}
		}

		return cityArray;
	}

	private class PinyinComparator implements Comparator<CityBean> {

		@Override
		public int compare(CityBean lhs, CityBean rhs) {
			// 按首字母排序，"#"排在最后
			return lhs.getSortLetters().equals(rhs.getSortLetters()) ? 0
					: rhs.getSortLetters().equals("#") ? -1 : lhs.getSortLetters()
					.equals("#") ? 1 : lhs.getSortLetters()
					.compareTo(rhs.getSortLetters());
		}
	}
}
