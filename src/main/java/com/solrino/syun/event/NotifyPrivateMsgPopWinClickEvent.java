/*
 * Passes a TextView reference rather than its text, so the receiver works on that same view.
 */
package com.solrino.syun.event;

import android.widget.TextView;

public class NotifyPrivateMsgPopWinClickEvent implements IEvent {
    public TextView textView;

    public NotifyPrivateMsgPopWinClickEvent(TextView textView) {
        this.textView = textView;
    }
}
