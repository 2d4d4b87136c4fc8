/* Stand-in written for this app, replacing Getui push's GTNotificationMessage: a notification shown by the
   push service. The app only receives it in empty callbacks, and this stand-in never sends one. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
