/*
 * Forwards a voice-reading session's duration and word count to the reader service as a real-time
 * experience entry, always passing true first.
 */
package business.voice.controller.voicecontrol.util;

import business.interfaces.BusinessTransfer;

public class EnergyUtil {


    /**
     * 添加实时体验积分
     * @param readDuration 阅读时间
     * @param readWordCount 阅读字数
     */
    public static void addRealTimeExperience(long readDuration, int readWordCount,String id,int lineHeightType,boolean isSimulationModel){
        BusinessTransfer.$().getReader().addNewRealTimeExperienceEntity(true, readDuration, readWordCount, id, lineHeightType, isSimulationModel);
    }

}
