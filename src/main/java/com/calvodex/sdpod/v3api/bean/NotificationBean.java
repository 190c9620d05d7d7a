package com.calvodex.sdpod.v3api.bean;

import java.io.Serializable;

/** A notification's own subject and content, in place of the template's. */
public class NotificationBean implements Serializable
{
    private final String subject;
    private final String content;

    public NotificationBean(String subject, String content) {
        this.subject = subject;
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }
}
