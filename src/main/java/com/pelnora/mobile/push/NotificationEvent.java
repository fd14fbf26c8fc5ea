/*
 * Serializable value object for a push notification, compared and hashed by all four of its
 * fields.
 */
package com.pelnora.mobile.push;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class NotificationEvent implements Serializable {
    private int increaseId;
    private int bizType;
    
    
    private String title;
    private String content;

    public final int getIncreaseId() {
        return this.increaseId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Two events are equal when the ids, bizType and both strings match; a null string equals only
     * null.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof NotificationEvent)) {
            return false;
        } else {
            NotificationEvent other = (NotificationEvent)obj;
            return this.increaseId == other.increaseId && this.bizType == other.bizType && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.content, other.content);
        }
    }

    /**
     * Worked example: increaseId 1, bizType 2 and null title and content give 31*(31*1+2)=1023,
     * then 31*(1023+0)=31713, then plus 0, so 31713.
     */
    public int hashCode() {
        int result = 31 * (31 * this.increaseId + this.bizType);
        String text = this.title;
        result = 31 * (result + (text != null ? text.hashCode() : 0));
        text = this.content;
        return result + (text != null ? text.hashCode() : 0);
    }

    public String toString() {
        return "NotificationEvent(increaseId=" + this.increaseId + ", bizType=" + this.bizType + ", title=" + this.title + ", content=" + this.content + ")";
    }
}
