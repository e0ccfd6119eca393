/*
 * Serializable set of four string fields: app id, sign type, timestamp and signature.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;

public class KouDaiSignatureInfo implements Serializable {
    public String koudai_app_id;
    public String koudai_sign_type;
    public String timestamp;
    public String signature;
}
