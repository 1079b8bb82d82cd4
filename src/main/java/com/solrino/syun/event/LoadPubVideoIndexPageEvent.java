/*
 * Event with no fields, so receivers can act on its type alone.
 */
package com.solrino.syun.event;

public class LoadPubVideoIndexPageEvent implements IEvent {
    public LoadPubVideoIndexPageEvent() {
    }

}
