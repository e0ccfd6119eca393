/*
 * Plain serializable holder for one audio item: author, title, id, duration text and play URL.
 */
package com.calrevan.app.bean.koudai;

import java.io.Serializable;

public class GFWork implements Serializable {
        public String author;
        public String title;
        public String audio_id;
        public String duration;
        public String play_url;
}
