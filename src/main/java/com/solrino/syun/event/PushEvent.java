/*
 * Event with no fields; its type alone is the signal.
 */
package com.solrino.syun.event;

public class PushEvent implements IEvent {
    public PushEvent() {
    }
}
