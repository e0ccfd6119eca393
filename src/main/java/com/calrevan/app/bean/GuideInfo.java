/*
 * Serializable guide page entry holding a single picture URL.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class GuideInfo implements Serializable{

    public String picURL;

}
