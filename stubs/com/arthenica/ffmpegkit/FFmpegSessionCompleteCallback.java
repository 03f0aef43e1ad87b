/* Stand-in for FFmpegKit's session-complete callback type. */
package com.arthenica.ffmpegkit;

import ffmpeg.FFmpegTask;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegTask session);
}
