/* Stand-in written for this app, replacing Getui push's GTCmdMessage: the result of a push command. The app
   only receives it in an empty callback, and this stand-in never sends one. */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
