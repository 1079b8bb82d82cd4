/*
 * Carries no data; a receiver can tell it apart only by its class.
 */
package com.solrino.syun.event;

public class MenuOpenInPrivateMsg implements IEvent {
    public MenuOpenInPrivateMsg() {
    }

}
