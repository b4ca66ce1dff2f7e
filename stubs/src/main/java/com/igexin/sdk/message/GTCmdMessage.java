// Stand-in for the Getui push SDK's command result (com.igexin.sdk.message.GTCmdMessage), which no
// registry serves.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
