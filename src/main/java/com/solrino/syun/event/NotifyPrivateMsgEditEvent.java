/*
 * Passes a live Android Button reference, so the receiver works on that very view.
 */
package com.solrino.syun.event;

import android.widget.Button;

public class NotifyPrivateMsgEditEvent implements IEvent {
    public Button editBtn;

    public NotifyPrivateMsgEditEvent(Button editBtn) {
        this.editBtn = editBtn;
    }
}
