/* Stand-in for the Getui push SDK's command result message (see com.igexin.sdk.PushManager). */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
