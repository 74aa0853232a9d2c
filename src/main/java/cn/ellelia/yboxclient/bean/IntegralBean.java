/*
 * Holds one task's fields and lets Android pass the object between components as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in step, because they write and read the nine
 * fields in the same order. CREATOR calls that constructor to rebuild an instance.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegralBean implements Parcelable {
    private int cycletime;//循环次数
    private int integral;// 积分
    private boolean done;//当前任务是否完成
    private int itId;//任务id
    private String name;//任务名称
    private int personlimit;//次数
    private int rule;
    private String ruledesc;//详细描述
    private int taskType;

    public int getCycletime() {
        return cycletime;
    }

    public void setCycletime(int cycletime) {
        this.cycletime = cycletime;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getItId() {
        return itId;
    }

    public void setItId(int itId) {
        this.itId = itId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPersonlimit() {
        return personlimit;
    }

    public void setPersonlimit(int personlimit) {
        this.personlimit = personlimit;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public String getRuledesc() {
        return ruledesc;
    }

    public void setRuledesc(String ruledesc) {
        this.ruledesc = ruledesc;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cycletime);
        dest.writeInt(this.integral);
        // done travels as a byte, 1 for true and 0 for false, and the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.done ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itId);
        dest.writeString(this.name);
        dest.writeInt(this.personlimit);
        dest.writeInt(this.rule);
        dest.writeString(this.ruledesc);
        dest.writeInt(this.taskType);
    }

    public IntegralBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. name and ruledesc come back
     * null if they were null when written.
     */
    protected IntegralBean(Parcel in) {
        this.cycletime = in.readInt();
        this.integral = in.readInt();
        this.done = in.readByte() != 0;
        this.itId = in.readInt();
        this.name = in.readString();
        this.personlimit = in.readInt();
        this.rule = in.readInt();
        this.ruledesc = in.readString();
        this.taskType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel the class. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<IntegralBean> CREATOR = new Parcelable.Creator<IntegralBean>() {
        @Override
        public IntegralBean createFromParcel(Parcel source) {
            return new IntegralBean(source);
        }

        @Override
        public IntegralBean[] newArray(int size) {
            return new IntegralBean[size];
        }
    };
}
