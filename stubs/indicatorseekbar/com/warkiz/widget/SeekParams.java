// Stand-in for IndicatorSeekBar (com.warkiz.widget): a plain SeekBar over min..max reporting its value to an OnSeekChangeListener.

package com.warkiz.widget;

/** What onSeeking reports: the new value. */
public class SeekParams {
    public int progress;
}
