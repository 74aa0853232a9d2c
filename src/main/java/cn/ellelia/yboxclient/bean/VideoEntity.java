/*
 * Holds one video's file path, title, ID, size and duration as public fields.
 */
package cn.ellelia.yboxclient.bean;

public class VideoEntity {
    public String filePath;
    public String title;
    public int ID;
    public int size;
    public int duration;
}
