// Stand-in for the NiceVideoPlayer fork (com.xiao.nicevideoplayer), not served: only the members this app calls.
package com.xiao.nicevideoplayer;

/**
 * The cue being shown, with its index in the cue list; moved from cue to cue with setAllData.
 */
public class DiySubTitleEntry extends DiySubTitle {
    private int position;

    public DiySubTitleEntry(int b, int e, String c, int position) {
        super(b, e, c);
        this.position = position;
    }

    public void setAllData(int b, int e, String c, int position) {
        this.b = b;
        this.e = e;
        this.c = c;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
