/*
 * Reads ad slot settings stored as a JSON array in shared preferences and keeps the enabled ones,
 * keyed by slot position. On showAd, each kept setting becomes a timer on the main thread that
 * publishes an event for its slot. The constructor loads the settings once, so a later change to
 * the stored string is seen only after another loadConfig call or by a new instance. showAd clears
 * every pending callback on the handler before scheduling, which stops the timers from any earlier
 * call.
 */
package business.voice.controller.adcontrol;

import android.os.Handler;
import android.text.TextUtils;

import business.interfaces.IVoiceController;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import component.event.Event;
import component.event.EventDispatcher;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.SPUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AdPresenter {

    /**
     * Keyed by adPosition, so a later entry with the same position replaces an earlier one;
     * entries whose ad_switch is 0 are never added.
     */
    private HashMap<Integer, ADConfigEntity> adConfigs=new HashMap<>(2);

    private HashMap<Integer,Runnable> runnables=new HashMap<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so that
     * thread must have one, and every runnable runs there.
     */
    private Handler handler=new Handler();

    public void loadConfig(){
        SPUtils sp=SPUtils.getInstance("eldara_ad_config");
        String json=sp.getString("ad_configs","");
        if(!TextUtils.isEmpty(json)){
            List<ADConfigEntity> configEntityList= JSONObject.parseArray(json,ADConfigEntity.class);
            for (ADConfigEntity config:configEntityList
                 ) {
                // ad_switch defaults to 1 when the key is absent from the JSON, so only an
                // explicit 0 disables a slot.
                if(config.adSwitch!=0){
                    adConfigs.put(config.adPosition,config);
                }
            }
        }
    }

    public AdPresenter(){
        loadConfig();
    }

    public void showAd(){
        LogUtils.log("AdPresenter","showAd");
        handler.removeCallbacksAndMessages(null);
        if(adConfigs!=null&&adConfigs.size()>0){
            for (ADConfigEntity config:adConfigs.values()) {
                Runnable runnable=new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reschedules itself before it publishes. With ad_interval 30
                        // the event repeats every 30000 ms, while 0 or a negative value publishes
                        // just once.
                        if(config.adInterval>0){
                            handler.postDelayed(this,config.adInterval*1000);
                        }
                        publishAdEvent(config);
                    }
                };
                runnables.put(config.adPosition,runnable);
                handler.postDelayed(runnable,0);
            }
        }
    }


    private void publishAdEvent(ADConfigEntity config) {
        // Positions 0, 1 and 2 map to the three advert types under the same event code; any other
        // position publishes nothing.
        switch (config.adPosition){
            case 0:
                EventDispatcher.getInstance().publish(new Event(46,IVoiceController.ADVERT.TYPE_ONE));
                break;
            case 1:
                EventDispatcher.getInstance().publish(new Event(46,IVoiceController.ADVERT.TYPE_TWO));
                break;
            case 2:
                EventDispatcher.getInstance().publish(new Event(46,IVoiceController.ADVERT.TYPE_THREE));
                break;
            default:
                break;
        }
    }

    static class ADConfigEntity implements Serializable{
        @JSONField(name = "ad_position")
        public int adPosition;
        @JSONField(name = "ad_switch")
        public int adSwitch=1;
        @JSONField(name = "ad_type")
        public int adType=2;
        @JSONField(name = "ad_interval")
        public int adInterval;
        @JSONField(name = "ad_repeat_interval")
        public int adRepeat_interval;
    }
}
