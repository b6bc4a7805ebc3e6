/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): share content for QZone.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
