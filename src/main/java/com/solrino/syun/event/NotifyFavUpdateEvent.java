/*
 * Boolean flag holder; unlike most classes in this package it does not implement IEvent.
 */
package com.solrino.syun.event;

public class NotifyFavUpdateEvent {
    public boolean update;

    public NotifyFavUpdateEvent(boolean update) {
        this.update = update;
    }

    public boolean getUpdate() {
        return update;
    }
}
