/* Stand-in for FFmpegKit's return code: the ffmpeg process's exit code (0 success, 255 cancelled). */
package execution;

public final class ExecutionResult {
    public final int code;

    public ExecutionResult(int code) {
        this.code = code;
    }
}
