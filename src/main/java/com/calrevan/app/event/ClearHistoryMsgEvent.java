/*
 * Empty marker type with no state; receivers can react only to its class.
 */
package com.calrevan.app.event;

public class ClearHistoryMsgEvent {

}
