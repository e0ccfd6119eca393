/*
 * Serializable holder that keeps the sign type, app id, signature and timestamp, all as strings.
 */
package com.calrevan.app.bean.teach.koudai;

import java.io.Serializable;

public class KouDaiSignatureInfo implements Serializable{
    public String koudai_sign_type;
    public String koudai_app_id;
    public String signature;
    public String timestamp;
}
