/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): anything that can be set as share media.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
