// Stand-in for the NiceVideoPlayer fork (com.xiao.nicevideoplayer), not served: only the members this app calls.
package com.xiao.nicevideoplayer;

/**
 * One subtitle cue: begin and end in milliseconds and its text. The field names are the JSON keys
 * the server uses for subtitles (b, e, c), so Gson binds them directly.
 */
public class DiySubTitle {
    int b;
    int e;
    String c;

    public DiySubTitle(int b, int e, String c) {
        this.b = b;
        this.e = e;
        this.c = c;
    }

    public int getB() {
        return b;
    }

    public int getE() {
        return e;
    }

    public String getC() {
        return c;
    }
}
