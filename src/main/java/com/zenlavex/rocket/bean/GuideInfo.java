/*
 * Serializable holder for a single guide picture URL string, picURL.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class GuideInfo implements Serializable {
    public String picURL;
}
