/*
 * Cycles the player through its available voice models and downloads the selected one. The
 * constructor copies the player's model list once and points the index at the model whose version
 * equals the current speaker id. setTimber advances the index with wrap-around and selects that
 * speaker. The getters read the model at the index, with bounds checks for an empty list.
 * downloadTimber fetches the current model and marks it local when the player reports progress.
 */
package business.voice.controller.voicecontrol.function;

import business.interfaces.IVoiceController;
import business.voice.controller.voicecontrol.VoiceControllerImpl;

import component.toolkit.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import service.voicereading.wordplayer.action.IMedia;
import service.voicereading.wordplayer.voicemodel.entity.VoiceModelEntity;

import uniform.custom.utils.YdProToastUtils;

public class TimberFunctionImpl implements IVoiceController.TimberFunction {
    List<VoiceModelEntity> timbers = new ArrayList<>();
    /**
     * Defaults to 0 and stays there when no model matches the speaker; the getters' bounds checks
     * cover an empty list.
     */
    private int index ;

    public TimberFunctionImpl(){

        IMedia player = VoiceControllerImpl.getPlayer();
        if(player!=null){
            int nowId = player.getSpeaker();
            List<VoiceModelEntity> models = player.getModels();
            if (models != null && models.size() > 0){
                timbers.clear();
                timbers.addAll(models);
                for (int i = 0; i < timbers.size(); i++) {
                    if (timbers.get(i).version == nowId) {
                        index = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Flags the first model with this version as downloaded so that isLocal reports it; versions
     * not in the list are ignored.
     */
    private void markModelLocal(int version) {
        //将本地对象设置称已经下载
        for (int i = 0; i < timbers.size(); i++) {
            if (timbers.get(i).version == version) {
                timbers.get(i).defaultModel = true;
                break;
            }
        }
    }

    @Override
    public void setTimber() {
        IMedia player = VoiceControllerImpl.getPlayer();
        // Skipping an empty list keeps the timbers.get call below from failing; with three models,
        // index 2 wraps to 0.
        if(player!=null && !timbers.isEmpty()){
            int nextId = index +1;
            if(nextId<timbers.size()){
                index = nextId;
            }else {
                index = 0;
            }
            VoiceModelEntity entity = timbers.get(index);
            player.selectSpeaker(entity.version);
            // The speaker is selected even when the model is not downloaded yet; the toast shows
            // only when a network is available but Wi-Fi is not connected.
            if(!entity.defaultModel&&NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected()){
                YdProToastUtils.showToast("下载后自动切换音色");
            }
        }
    }

    @Override
    public String getTimberName() {
        return index < timbers.size() ? timbers.get(index).name : "";
    }

    @Override
    public int getTimber() {
        // Gives -1 for an empty list, and downloadTimber passes this value straight to the player
        // as the version to fetch.
        return index < timbers.size() ? timbers.get(index).version : -1;
    }

    @Override
    public boolean isLocal() {
        // Reports false when there is no player, even if the model at the index is flagged local.
        return (VoiceControllerImpl.getPlayer() != null && index < timbers.size()) ? timbers.get(index).defaultModel : false;
    }

    @Override
    public int getModelType() {
        IMedia player = VoiceControllerImpl.getPlayer();
        if(player!=null){
            return player.getModelType();
        }
        // Fallback value returned when no player exists.
        return 10;
    }

    @Override
    public void downloadTimber( final IVoiceController.TimberFunction.DownloadListener listener) {
        IMedia player = VoiceControllerImpl.getPlayer();
        if (player != null) {
            player.downloadModel(getTimber(), new service.voicereading.wordplayer.voicemodel.listener.DownloadListener() {
                @Override
                public void onProgress(int version) {
                    // The player's progress callback is treated as completion: the version is
                    // marked local before the caller's onDownloadFinish runs.
                    markModelLocal(version);
                    if (listener != null) {
                        listener.onDownloadFinish(version);
                    }
                }

                @Override
                public void onError(int version, Exception e) {
                    if (listener != null) {
                        listener.onDownloadError(version, e);
                    }
                }
            });
        }
    }
}
