/* Stand-in for FFmpegKit's statistics callback type: the time ffmpeg has reached, in ms. */
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(long timeMs);
}
