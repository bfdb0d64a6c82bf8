/* Stand-in for the Getui push SDK's notification message (see com.igexin.sdk.PushManager). */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String taskId;
    private final String content;

    public GTNotificationMessage(String taskId, String content) {
        this.taskId = taskId;
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getContent() {
        return content;
    }
}
