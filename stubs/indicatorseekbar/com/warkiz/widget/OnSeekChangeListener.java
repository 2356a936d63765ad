// Stand-in for IndicatorSeekBar (com.warkiz.widget): a plain SeekBar over min..max reporting its value to an OnSeekChangeListener.

package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
