// Stand-in for the Baidu TTS SDK's log switch (com.baidu.tts.chainofresponsibility.logger.LoggerProxy),
// which no registry serves.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    private static volatile boolean printable;

    /**
     * Whether the engine writes its own log lines.
     */
    public static void printable(boolean enable) {
        printable = enable;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
