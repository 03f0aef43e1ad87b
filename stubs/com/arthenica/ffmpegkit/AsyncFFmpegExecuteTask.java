/* Stand-in for FFmpegKit's asynchronous session runner: runs Debian's ffmpeg for one session. */
package com.arthenica.ffmpegkit;

import execution.ExecutionResult;
import ffmpeg.FFmpegTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AsyncFFmpegExecuteTask implements Runnable {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    public final FFmpegTask session;

    public AsyncFFmpegExecuteTask(FFmpegTask session) {
        this.session = session;
    }

    @Override
    public void run() {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", session.logLevel));
        command.addAll(Arrays.asList(session.arguments));
        int code;
        try {
            Process process = session.start(new ProcessBuilder(command).redirectErrorStream(true));
            if (process == null) {
                code = 255;
            } else {
                readOutput(process);
                code = process.waitFor();
            }
        } catch (IOException e) {
            session.logCallback.apply(e.toString());
            code = 1;
        } catch (InterruptedException e) {
            session.cancel();
            Thread.currentThread().interrupt();
            code = 255;
        }
        session.result = new ExecutionResult(session.isCancelled() ? 255 : code);
        FFmpegKitConfig.sessions.remove(session.sessionId);
        session.completeCallback.apply(session);
    }

    /** Splits ffmpeg's output at line ends and carriage returns (progress lines end with \r). */
    private void readOutput(Process process) throws IOException {
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    handleLine(line.toString());
                    line.setLength(0);
                }
            }
            if (line.length() > 0) handleLine(line.toString());
        }
    }

    private void handleLine(String line) {
        session.logCallback.apply(line);
        Matcher time = TIME.matcher(line);
        if (time.find()) {
            // Progress here comes from parsing the time= field of each printed line and is passed
            // on as milliseconds, whereas FFmpegKit hands its statistics callback a Statistics
            // object from its native side.
            long ms = Math.round((Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60
                    + Double.parseDouble(time.group(3))) * 1000);
            session.statisticsCallback.apply(ms);
        }
    }
}
