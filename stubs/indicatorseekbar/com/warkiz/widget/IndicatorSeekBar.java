// Stand-in for IndicatorSeekBar (com.warkiz.widget): a plain SeekBar over min..max reporting its value to an OnSeekChangeListener.

package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

/** Its progress is the value itself (min..max), e.g. 90 with min 1 and max 120 means 90. */
public class IndicatorSeekBar extends SeekBar {

    IndicatorSeekBar(Builder builder) {
        super(builder.context);
        setMax(Math.round(builder.max));
        setMin(Math.round(builder.min));
        setProgress(Math.round(builder.progress));
        setThumbTintList(ColorStateList.valueOf(builder.thumbColor));
        setProgressTintList(ColorStateList.valueOf(builder.trackProgressColor));
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Every change of the value, by touch or by setProgress, is reported as onSeeking. */
    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekParams seekParams = new SeekParams();
                seekParams.progress = progress;
                listener.onSeeking(seekParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public static class Builder {
        final Context context;
        float min = 0;
        float max = 100;
        float progress = 0;
        int thumbColor;
        int trackProgressColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(float min) {
            this.min = min;
            return this;
        }

        public Builder max(float max) {
            this.max = max;
            return this;
        }

        public Builder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public Builder thumbColor(int thumbColor) {
            this.thumbColor = thumbColor;
            return this;
        }

        /** The value bubble is not drawn here, so its colour is not used. */
        public Builder indicatorColor(int indicatorColor) {
            return this;
        }

        public Builder trackProgressColor(int trackProgressColor) {
            this.trackProgressColor = trackProgressColor;
            return this;
        }

        public IndicatorSeekBar build() {
            return new IndicatorSeekBar(this);
        }
    }
}
