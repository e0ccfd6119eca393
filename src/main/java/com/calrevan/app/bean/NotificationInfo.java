/*
 * Serializable holder for a push notification: msg_id plus an Extra with device and message ids
 * and a Body with the display text, open action, url and sound switch.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class NotificationInfo implements Serializable {


    /**
     * extra : {"device_pid":"","msgid":"","type":""}
     * body : {"ticker":"测试通知","title":"测试通知","text":"测试通知","after_open":"go_app","url":"","play_sound":true}
     */

    public String msg_id;
    public Extra extra;
    public Body body;

    /**
     * Not static, so each Extra or Body instance belongs to an enclosing NotificationInfo, and
     * serialising it also writes that outer object.
     */
    public class Extra implements Serializable {
        /**
         * device_pid :
         * msgid :
         * type :
         */

        public String device_pid;
        public String msgid;
        public String type;
    }

    public class Body implements Serializable{
        /**
         * ticker : 测试通知
         * title : 测试通知
         * text : 测试通知
         * after_open : go_app
         * url :
         * play_sound : true
         */

        public String ticker;
        public String title;
        public String text;
        public String after_open;
        public String url;
        public boolean play_sound;
    }

}
