/*
 * Android bound service that exposes the shared MediaPlayManager to clients. Binding returns a
 * ServiceBinder whose getService hands back this service as IMedia. Each IMedia method forwards to
 * MediaPlayManager.getInstance(), so all bound clients drive the same player and state. onCreate
 * registers the service with the manager.
 */
package service.voicereading.wordmedia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import service.voicereading.wordmedia.manager.MediaPlayManager;
import service.voicereading.wordplayer.action.IMedia;
import service.voicereading.wordplayer.listener.PlayListener;
import service.voicereading.wordplayer.voicemodel.entity.VoiceModelEntity;
import service.voicereading.wordplayer.voicemodel.listener.DownloadListener;

public class PlayBackService extends Service implements IMedia {

    private final IBinder binder = new ServiceBinder();

    /**
     * Local binder: getService returns the service object itself, so it works only for clients in
     * the same process.
     */
    public class ServiceBinder extends Binder {
        public IMedia getService() {
            return PlayBackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Touching getInstance here also creates the manager and starts the player's background
        // set-up if no earlier call did.
        MediaPlayManager.getInstance().setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void load(String text) {
        MediaPlayManager.getInstance().load(text);
    }

    @Override
    public void play() {
        MediaPlayManager.getInstance().play();
    }

    @Override
    public void pause() {
        MediaPlayManager.getInstance().pause();
    }

    @Override
    public void stop() {
        MediaPlayManager.getInstance().stop();
    }

    @Override
    public int getSpeed() {
        return MediaPlayManager.getInstance().getSpeed();
    }

    @Override
    public void selectSpeaker(int speaker) {
        MediaPlayManager.getInstance().selectSpeaker(speaker);
    }

    @Override
    public int getSpeaker() {
        return MediaPlayManager.getInstance().getSpeaker();
    }

    @Override
    public int getModelType() {
        return MediaPlayManager.getInstance().getModelType();
    }

    @Override
    public List<VoiceModelEntity> getModels() {
        return MediaPlayManager.getInstance().getModels();
    }

    @Override
    public void downloadModel(int modelId, DownloadListener listener) {
        // The manager keeps the listener until the model's first progress or error callback.
        MediaPlayManager.getInstance().downloadModel(modelId, listener);
    }

    @Override
    public void setSpeed(int speed) {
        MediaPlayManager.getInstance().setSpeed(speed);
    }

    @Override
    public void addListener(PlayListener listener) {
        MediaPlayManager.getInstance().addListener(listener);
    }
}
