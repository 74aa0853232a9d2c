/*
 * Holds a user profile used in chat: id, nickname, avatar, counts, online status, location and the
 * program the user is watching. It parcels the profile field by field. parserJson builds a bean
 * from one server JSON object and reads most keys only when they are present. For the current user
 * it also caches the avatar URL in PreferenceUtil. writeToParcel and the Parcel constructor must
 * keep the same field order, and equals identifies users by userId alone.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import org.json.JSONObject;

public class UserBean implements Parcelable {

    private String userId;
    private String nickName;
    private String avatar;
    private String avatar_type;
    private String sex;
    private String id_huanxin;
    private int unreadMsgCount;


    private String header;//用于聊天的首字母
    private String relationShip;//用户之间的状态

    private String level;
    private String postCount;
    private String commentCount;
    private String onLine;
    private String distance;
    /**
     * Latitude and longitude start at 0.0 rather than null.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private String programName;
    private String guideName;//节目名称
    private String programLogo;//节目单logo


    public UserBean() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them, so the two methods must change
     * together.
     */
    public UserBean(Parcel source) {
        userId = source.readString();
        nickName = source.readString();
        avatar = source.readString();
        avatar_type = source.readString();
        sex = source.readString();
        id_huanxin = source.readString();
        unreadMsgCount = source.readInt();
        header = source.readString();
        relationShip = source.readString();
        level = source.readString();
        postCount = source.readString();
        commentCount = source.readString();
        onLine = source.readString();
        distance = source.readString();
        latitude = source.readDouble();
        longitude = source.readDouble();
        programName = source.readString();
        guideName = source.readString();
        programLogo = source.readString();

    }

    public String getAvatar_type() {
        return avatar_type;
    }

    public void setAvatar_type(String avatar_type) {
        this.avatar_type = avatar_type;
    }

    public String getId_huanxin() {
        return id_huanxin;
    }

    public void setId_huanxin(String id_huanxin) {
        this.id_huanxin = id_huanxin;
    }

    public String getProgramLogo() {
        return programLogo;
    }

    public void setProgramLogo(String programLogo) {
        this.programLogo = programLogo;
    }


    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOnLine() {
        return onLine;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }


    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Two beans are equal when their userId strings match; no other field takes part.
     */
    @Override
    public boolean equals(Object o) {
        UserBean user = (UserBean) o;
        return userId.equals(user.getUserId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(avatar_type);
        dest.writeString(sex);
        dest.writeString(id_huanxin);
        dest.writeInt(unreadMsgCount);
        dest.writeString(header);
        dest.writeString(relationShip);
        dest.writeString(level);
        dest.writeString(postCount);
        dest.writeString(commentCount);
        dest.writeString(onLine);
        dest.writeString(distance);
        // The boxed coordinates are unboxed and written as primitive doubles, and readDouble in
        // the constructor boxes them again.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(programName);
        dest.writeString(guideName);
        dest.writeString(programLogo);
    }

    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };


    /**
     * Builds a bean from one user JSON object. Keys checked with has are set only when present, so
     * a missing key leaves its field null. Keys read straight with optString, such as user_name,
     * gender and level, become empty strings when absent.
     */
    public static UserBean parserJson(JSONObject jsonObj) {
        UserBean user = new UserBean();
        // Only USER_KEY feeds this local, which the avatar check below compares with the stored
        // own id.
        String userId = "";
        String key = "USER_KEY";
        if (jsonObj.has(key)) {
            userId = jsonObj.optString(key);
            user.setUserId(userId);
        }
        // When user_id is present it replaces the bean's id taken from USER_KEY, but not the local
        // used for the avatar check.
        key = "user_id";
        if (jsonObj.has(key)) {
            user.setUserId(jsonObj.optString("user_id"));
        }
        String avatar = jsonObj.optString("user_avatar");
        // An empty avatar leaves the bean's avatar unset. When the id from USER_KEY equals the
        // stored user_key, the avatar URL is also cached under userAvatar, as happens for the
        // logged-in user's own profile.
        if (!Util.isEmpty(avatar)) {
            user.setAvatar(avatar);
            String selfId = PreferenceUtil.getString("user_key", "");
            if (selfId.equals(userId)) {
                PreferenceUtil.putString("userAvatar", avatar);
            }
        }

        String avatarType = jsonObj.optString("avatar_type");
        user.setAvatar_type(avatarType);


        String name = jsonObj.optString("user_name");
        user.setNickName(name);
        String sex = jsonObj.optString("gender");
        user.setSex(sex);

        String level = jsonObj.optString("level");
        user.setLevel(level);

        key = "relationship";
        if (jsonObj.has(key)) {
            String relationship = jsonObj.optString(key);
            user.setRelationShip(relationship);
        }

        key = "topic_count";
        if (jsonObj.has(key)) {
            String topicText = jsonObj.optString(key);
            user.setPostCount(topicText);
        }
        key = "commentCount";
        if (jsonObj.has(key)) {
            String commentCount = jsonObj.optString(key);
            user.setCommentCount(commentCount);
        }

        // Both status and online fill onLine. online is read last, so its value wins when both
        // keys are present.
        key = "status";
        if (jsonObj.has(key)) {
            String status = jsonObj.optString(key);
            user.setOnLine(status);
        }

        // program must be a JSON object; for any other value optJSONObject returns null and the
        // block is skipped. A missing guide_now leaves guideName unset, and a missing name or
        // image gives an empty string.
        key = "program";
        if (jsonObj.has(key)) {
            JSONObject programObj = jsonObj.optJSONObject(key);
            if (null != programObj) {
                String programName = programObj.optString("name");
                user.setProgramName(programName);
                JSONObject guideNow = programObj.optJSONObject("guide_now");
                if (null != guideNow) {
                    user.setGuideName(guideNow.optString("name"));
                }
                user.setProgramLogo(programObj.optString("image"));
            }

        }

        key = "location";
        if (jsonObj.has(key)) {
            JSONObject location = jsonObj.optJSONObject(key);
            if (null != location) {
                // optDouble returns NaN when the key is missing or not a number, and that NaN is
                // then stored as the coordinate.
                Double latitude = location.optDouble("latitude");
                if (null != latitude) {
                    user.setLatitude(latitude);
                }
                Double longitude = location.optDouble("longitude");
                if (null != longitude) {
                    user.setLongitude(longitude);
                }
            }
        }
        key = "online";
        if (jsonObj.has(key)) {
            String status = jsonObj.optString(key);
            user.setOnLine(status);
        }
        return user;
    }
}
