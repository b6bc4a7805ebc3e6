/*
 * Defines an event that carries one integer count in a public field.
 */
package com.brinetor.mobile.redbag.event;

public class GetNumRedBagEvent {
    public int num;
    public GetNumRedBagEvent(int num){
        this.num = num;
    }
}
