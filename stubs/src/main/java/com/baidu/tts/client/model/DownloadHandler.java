// Stand-in for the Baidu TTS SDK's model download handle (com.baidu.tts.client.model.DownloadHandler),
// which no registry serves. The app only keeps a list of them.
package com.baidu.tts.client.model;

public class DownloadHandler {
}
