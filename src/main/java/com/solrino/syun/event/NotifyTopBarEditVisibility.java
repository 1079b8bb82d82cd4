/*
 * Carries one integer visibility value for a receiver to apply as given.
 */
package com.solrino.syun.event;

public class NotifyTopBarEditVisibility implements IEvent {
    public int visibility;

    public NotifyTopBarEditVisibility(int visibility) {
        this.visibility = visibility;
    }
}
