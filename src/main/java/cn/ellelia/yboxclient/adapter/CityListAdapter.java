/*
 * Backs a city picker list that has two display modes. In default mode the rows are the located
 * city, then a header row and the hot cities, then a header row and the full city list; a CityBean
 * named "-" marks each header row. The filter matches names by substring, by full pinyin prefix,
 * or by per-character pinyin initials. When the filter narrows the list, the adapter switches to a
 * flat mode that shows only the matches. Until location succeeds, the first row can't be clicked.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.CityBean;
import cn.ellelia.yboxclient.utils.HanziToPinyin;
import cn.ellelia.yboxclient.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityListAdapter extends BaseAdapter implements Filterable {
    /**
     * Display modes: default shows headers and the located city; filter shows only the matched
     * cities, with no headers.
     */
    private static final int TYPE_DEFAULT_CITY = 10;
    private static final int TYPE_FILTER_CITY = 11;

    private int showType = TYPE_DEFAULT_CITY;

    /**
     * Set by setCurrentCity or setLocationSuccess. While it is false, the located-city row is
     * disabled.
     */
    private boolean isLocationSuccess = false;

    private Filter mFilter;
    private final Object mLock = new Object();

    private LayoutInflater inflater;

    private List<CityBean> citys;
    private CityBean currentCity;
    private List<CityBean> hotCitys;

    /**
     * Rows actually shown. In default mode they are rebuilt from currentCity, hotCitys and citys;
     * in filter mode the filter result replaces them.
     */
    private List<CityBean> allCities;

    public CityListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        // Placeholder for row 0, whose name tells the user that location is in progress.
        currentCity = new CityBean("正在定位当前城市..", "", "");
    }

    public void setCities(List<CityBean> allCitys, List<CityBean> hotCitys, CityBean currentCity) {
        this.citys = allCitys;
        this.hotCitys = hotCitys;
        this.currentCity = currentCity;
        this.showType = TYPE_DEFAULT_CITY;
        initAllCities();
        notifyDataSetChanged();
    }

    public void setCurrentCity(CityBean currentCity) {
        this.currentCity = currentCity;
        this.showType = TYPE_DEFAULT_CITY;
        this.initAllCities();
        this.isLocationSuccess = true;
        notifyDataSetChanged();
    }

    /**
     * Builds the default-mode rows, putting a "-" separator before each non-empty group. With 3
     * hot cities and 20 cities there are 1 + 1 + 3 + 1 + 20 = 26 rows; with neither group there is
     * only the current city.
     */
    private void initAllCities() {
        allCities = new ArrayList<CityBean>();
        allCities.add(currentCity);
        if (hotCitys != null && !hotCitys.isEmpty()) {
            allCities.add(new CityBean("-", "", ""));
            allCities.addAll(hotCitys);
        }
        if (citys != null && !citys.isEmpty()) {
            allCities.add(new CityBean("-", "", ""));
            allCities.addAll(citys);
        }
    }

    @Override
    public int getCount() {
        return (allCities == null) ? 0 : allCities.size();
    }

    @Override
    public CityBean getItem(int position) {
        CityBean ci = null;
        // Returns null for positions past the end.
        if (allCities != null && allCities.size() > position) {
            ci = allCities.get(position);
        }
        return ci;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView cityHead;
        TextView cityName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_city_list_item, null);
            holder = new ViewHolder();
            holder.cityHead = (TextView) convertView.findViewById(R.id.city_headView_tv);
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityBean city = getItem(position);
        switch (showType) {
            case TYPE_DEFAULT_CITY:
                // In default mode row 0 is the current city, shown with the GPS-location header
                // above its name.
                if (position == 0) {
                    holder.cityHead.setVisibility(View.VISIBLE);
                    holder.cityName.setVisibility(View.VISIBLE);
                    holder.cityHead.setText(Util.getString(R.string.gps_location_city, ""));
                    holder.cityName.setText(city.getName());
                } else {
                    // Separator rows show only a header: position 1 gets the hot-city title, and
                    // any later separator gets the all-city title.
                    if (city.getName().equals("-")) {
                        holder.cityHead.setVisibility(View.VISIBLE);
                        holder.cityName.setVisibility(View.GONE);
                        if (position == 1) {
                            holder.cityHead.setText(Util.getString(R.string.hot_city, ""));
                        } else {
                            holder.cityHead.setText(Util.getString(R.string.all_city, ""));
                        }
                    } else {
                        holder.cityHead.setVisibility(View.GONE);
                        holder.cityName.setVisibility(View.VISIBLE);
                        holder.cityName.setText(city.getName());
                    }
                }
                break;
            // Filtered rows have no separators, so each one shows just a name.
            case TYPE_FILTER_CITY:
                holder.cityHead.setVisibility(View.GONE);
                holder.cityName.setVisibility(View.VISIBLE);
                holder.cityName.setText(city.getName());
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 根据分类首字母的char ascii值获取该分类第一次出现的位置
     */
    public int getPositionForSection(int section) {
        // Finds the section in citys, then shifts the index to its row in allCities. With 5 hot
        // cities and the first 'B' city at citys index 3: 3 + 1 = 4, plus 5 + 2 gives 11. That row
        // comes after the current city, a separator, 5 hot cities and another separator. Returns
        // -1 when no city's sort letter matches.
        int position = -1;
        for (int i = 0; i < (citys == null ? 0 : citys.size()); i++) {
            String sortStr = citys.get(i).getSortLetters();
            if (!TextUtils.isEmpty(sortStr)) {
                // Compared in upper case, so section must be the code of an upper-case character.
                char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
                if (firstChar == section) {
                    position = i + 1; // 第一个是当前位置,所以要+1
                    break;
                }
            }
        }
        if (position >= 0) {
            if (hotCitys != null && !hotCitys.isEmpty()) {
                position += hotCitys.size() + 2;
            } else {
                // Without hot cities, only the current city and one separator come before the
                // list.
                position += 1;
            }
        }
        return position;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CategoryDetailListFilter();
        }
        return mFilter;
    }

    /**
     * Returns true when strMatch is a substring of the name or a prefix of the name's full pinyin.
     * Failing both, it checks character by character: each query character must start the pinyin
     * of the name character at the same index, as with initials like "bj". A query longer than the
     * trimmed name fails this last test.
     */
    private boolean isFuzzyMatch(String strMatched, String strMatch) {
        boolean bFlag = true;
        if ((strMatched.indexOf(strMatch) == -1)) {// 整字匹配
            if (!HanziToPinyin.getInstance().getHanyuPinyinString(strMatched).startsWith(strMatch)) {// 拼音前缀匹配
                char[] cMatched = strMatched.trim().toCharArray(); // 等待被查询的文本匹配的每一个字
                char[] cMatch = strMatch.trim().toCharArray();// 等待查询的文本
                if (cMatched.length >= cMatch.length) {
                    bFlag = true;
                    for (int i = 0; i < cMatch.length; i++) { // 比较时以cMatch[]为基础
                        // 判断，如果不满足全拼匹配
                        String currentMatchedPinyin = HanziToPinyin.getInstance().getHanyuPinyinString(cMatched[i]);
                        if (!currentMatchedPinyin.startsWith(String.valueOf(cMatch[i]), 0)) {
                            bFlag = false;
                            break;
                        }
                    }
                } else {
                    bFlag = false;
                }
            }
        }
        return bFlag;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread.
     */
    private class CategoryDetailListFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            if (citys == null) {
                synchronized (mLock) {
                    citys = new ArrayList<CityBean>();
                }
            }
            String prefixString = null;
            if (prefix != null) {
                prefixString = prefix.toString();
            }
            // An empty or blank query returns a copy of all cities, which publishResults treats as
            // unfiltered.
            if (prefixString == null || prefixString.trim().length() == 0) {
                final List<CityBean> list;
                synchronized (mLock) {
                    list = new ArrayList<CityBean>(citys);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                final List<CityBean> values = citys;

                final List<CityBean> newValues = new ArrayList<CityBean>(values.size());

                for (CityBean city : values) {
                    final String nickName = city.getName();// 中文名称
                    // 汉字，拼全拼，拼简拼
                    if (isFuzzyMatch(nickName, prefixString)) {
                        newValues.add(city);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A result as large as the full list counts as no filter, so default mode and its
            // headers come back. Any other count, including 0, switches to filter mode and shows
            // only results.values.
            if (results.count == (citys == null ? 0 : citys.size())) {
                if (showType != TYPE_DEFAULT_CITY) {
                    showType = TYPE_DEFAULT_CITY;
                    initAllCities();
                }
            } else {
                showType = TYPE_FILTER_CITY;
                allCities = ((List<CityBean>) results.values);
            }
            // With no matches the data is invalidated rather than reported as changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public void setLocationSuccess() {
        isLocationSuccess = true;
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Before location succeeds, only row 0 in default mode is disabled; filtered rows and all
        // other rows stay clickable.
        if (!isLocationSuccess) {
            if (position == 0 && showType == TYPE_DEFAULT_CITY) {
                // 正在定位状态下不能点击
                return false;
            } else {
                return true;
            }
        } else {
            return super.isEnabled(position);
        }
    }

}
