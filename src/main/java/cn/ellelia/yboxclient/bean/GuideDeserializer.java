/*
 * Turns a guide JSON response into a map from program id to a map from numeric key 1 to 7 to that
 * key's list of GuideBean entries. Gson calls deserialize, which saves the response's creation
 * time in preferences and then walks the top-level "guides" array. It hands each program's inner
 * "guides" object to getGuidesList, which builds the per-key lists. The programId field carries
 * the current id from one array element to the next, so element order decides which entry a
 * program's lists land under.
 */
package cn.ellelia.yboxclient.bean;

import cn.ellelia.yboxclient.utils.PreferenceUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideDeserializer implements JsonDeserializer<Map<String, Map<Integer, List<GuideBean>>>> {
	/**
	 * Set from each element's program_id and never reset, so it survives across elements and
	 * across calls on the same instance. An element without program_id is stored under the last id
	 * seen, replacing that entry, or under a null key if no id was seen yet.
	 */
	private String programId;
	@Override
	public Map<String, Map<Integer, List<GuideBean>>> deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Throws if the root is not a JSON object.
		JsonObject jsonObj = json.getAsJsonObject();
		// The creation time is saved before the guides check, so it is stored even when the method
		// then returns null.
		if (jsonObj.has("epg_guide_create_time")) {
			PreferenceUtil.putString("local_epg_guide_create_time", jsonObj.get("epg_guide_create_time").getAsString());
		}
		Map<String, Map<Integer, List<GuideBean>>> guidesMap = null;
		// A missing "guides" key gives null, while an empty "guides" array gives an empty map.
		if (!jsonObj.has("guides")) {
			return guidesMap;
		} else {
			guidesMap = new HashMap<>();
		}
		JsonArray array = jsonObj.getAsJsonArray("guides");
		int count = (array == null) ? 0 : array.size();
		for (int i = 0; i < count; i++) {
			// Every element must be an object, or getAsJsonObject throws and the whole parse
			// fails.
			JsonObject obj = array.get(i).getAsJsonObject();
			if (obj.has("program_id")) {
				programId = obj.get("program_id").getAsString();
			}
			if (obj.has("guides")) {
				JsonElement guidesEle = obj.get("guides");
				// A "guides" value that is not an object, such as an array or JSON null, is
				// skipped and the program gets no entry.
				if (guidesEle.isJsonObject()) {
					Map<Integer, List<GuideBean>> programGuideMap = getGuidesList(obj.get("guides").getAsJsonObject());
					// A repeated program_id replaces the earlier program's map.
					guidesMap.put(programId, programGuideMap);
				}
			}
		}
		return guidesMap;
	}

	/**
	 * Builds the per-key lists for one program. Each present string key "1" to "7" becomes Integer
	 * key 1 to 7, and any other key is ignored. An absent key gives no entry, while an empty array
	 * gives an empty list: {"1":[{"name":"A"}],"3":[]} yields {1:[GuideBean named A with no
	 * start], 3:[]}. Returns null only when obj is null.
	 */
	private Map<Integer, List<GuideBean>> getGuidesList(JsonObject obj) {
		Map<Integer, List<GuideBean>> guides;
		if (obj == null) {
			guides = null;
		} else {
			guides = new HashMap<>();
			List<GuideBean> guideList;
			// The seven blocks differ only in their key, so a change to how an entry is read has
			// to be made in all of them.
			if (obj.has("1")) {
				// Throws if the value under the key is not an array.
				JsonArray guideArray = obj.get("1").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						// Array order is kept, and each element must be an object. A missing start
						// or name leaves that GuideBean field unset, and getAsString throws if
						// either value is not a JSON primitive.
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(1, guideList);
				}
			}
			if (obj.has("2")) {
				JsonArray guideArray = obj.get("2").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(2, guideList);
				}
			}
			if (obj.has("3")) {
				JsonArray guideArray = obj.get("3").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(3, guideList);
				}
			}
			if (obj.has("4")) {
				JsonArray guideArray = obj.get("4").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(4, guideList);
				}
			}
			if (obj.has("5")) {
				JsonArray guideArray = obj.get("5").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(5, guideList);
				}
			}
			if (obj.has("6")) {
				JsonArray guideArray = obj.get("6").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(6, guideList);
				}
			}
			if (obj.has("7")) {
				JsonArray guideArray = obj.get("7").getAsJsonArray();
				if (guideArray != null) {
					guideList = new ArrayList<>();
					JsonObject guideObj;
					GuideBean guideOne;
					for (int j = 0; j < guideArray.size(); j++) {
						guideObj = guideArray.get(j).getAsJsonObject();
						guideOne = new GuideBean();
						if (guideObj.has("start")) {
							guideOne.setGuideStartTime(guideObj.get("start").getAsString());
						}
						if (guideObj.has("name")) {
							guideOne.setGuideName(guideObj.get("name").getAsString());
						}
						guideList.add(guideOne);
					}
					guides.put(7, guideList);
				}
			}
		}
		return guides;
	}

}
