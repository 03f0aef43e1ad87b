/* Stand-in for FFmpegKit's log callback type: one line that ffmpeg printed. */
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(String line);
}
