/*
 * Event carrying one integer, stored as the selected value.
 */
package com.solrino.syun.event;

public class NotifyBottomTabSelectedEvent implements IEvent {
    public int selected;

    public NotifyBottomTabSelectedEvent(int selected) {
        this.selected = selected;
    }
}
