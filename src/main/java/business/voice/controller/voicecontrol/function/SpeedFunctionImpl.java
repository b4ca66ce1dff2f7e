/*
 * Cycles the player's speed through a fixed list of three steps, each pairing a player speed value
 * with a display label. The constructor builds the list and points the index at the step matching
 * the player's current speed. setSpeed advances the index with wrap-around and applies it, and
 * both methods return the current step's label.
 */
package business.voice.controller.voicecontrol.function;

import business.interfaces.IVoiceController;
import business.voice.controller.voicecontrol.VoiceControllerImpl;

import java.util.ArrayList;
import java.util.List;

import service.voicereading.wordplayer.action.IMedia;

public class SpeedFunctionImpl implements IVoiceController.SpeedFunction {
    /**
     * Stays 0, the first step, when there is no player or when no step matches its speed.
     */
    private int index = 0;

    public SpeedFunctionImpl() {
        speeds.add(new SpeedEntity(5, "倍速 1.0X"));
        speeds.add(new SpeedEntity(7, "倍速 1.5X"));
        speeds.add(new SpeedEntity(8, "倍速 2.0X"));

        IMedia player = VoiceControllerImpl.getPlayer();
        if (player != null) {
            int nowSpeed = player.getSpeed();

            for (int i = 0; i < speeds.size(); i++) {
                if (speeds.get(i).speed == nowSpeed) {
                    index = i;
                    break;
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body even though this one is declared below
     * it, so the list already exists when the constructor adds to it.
     */
    List<SpeedEntity> speeds = new ArrayList<>();

    class SpeedEntity {
        int speed;
        String label;

        SpeedEntity(int s, String l) {
            this.speed = s;
            this.label = l;
        }
    }

    @Override
    public String setSpeed() {
        IMedia player = VoiceControllerImpl.getPlayer();
        if (player != null) {
            // With three steps, index 2 wraps back to 0.
            int nextId = index + 1;
            if (nextId < speeds.size()) {
                index = nextId;
            } else {
                index = 0;
            }

            player.setSpeed(speeds.get(index).speed);
        }

        // Without a player the index does not move, so the current label comes back unchanged.
        return speeds.get(index).label;
    }

    @Override
    public String getSpeed() {
        return speeds.get(index).label;
    }
}
