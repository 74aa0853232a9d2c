package cn.ellelia.yboxclient.adapter;

/**
 * 节目台标所在的类路径（/assets/program/）的定位类
 */
public class ProgramGridAdapter {
}
