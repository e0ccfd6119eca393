/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.calrevan.app.event;

public class ShowWifiPwdEvent {
    public ShowWifiPwdEvent() {
    }
}
