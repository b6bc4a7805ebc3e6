/*
 * Declares an empty class with no fields or methods, so only its type carries meaning.
 */
package com.brinetor.mobile.wom.module.traffic.event;

public class TrafficVideoCollectionRefreshEvent {
}
