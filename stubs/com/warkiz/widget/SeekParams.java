// Stand-in for the IndicatorSeekBar library's SeekParams (not served by the registries): what one
// change of the bar was.
package com.warkiz.widget;

public class SeekParams {

    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
