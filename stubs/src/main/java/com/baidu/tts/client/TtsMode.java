// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.TtsMode), which no registry serves.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
