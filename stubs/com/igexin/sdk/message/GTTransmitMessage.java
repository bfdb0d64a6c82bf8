/* Stand-in for the Getui push SDK's pass-through message (see com.igexin.sdk.PushManager). */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String taskId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, byte[] payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
