/*
 * Annotation holders for player settings; ModelType, kept at runtime, marks WordPlayer's int model
 * type field.
 */
package service.voicereading.wordplayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WordPlayerConfig {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SpeakerModel {
    }

    //模型类型
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ModelType {
    }
}
