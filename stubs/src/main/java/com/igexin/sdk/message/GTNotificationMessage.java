// Stand-in for the Getui push SDK's notification message
// (com.igexin.sdk.message.GTNotificationMessage), which no registry serves.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
