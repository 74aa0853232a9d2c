/* Stand-in for Umeng share's QZoneShareContent. */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
