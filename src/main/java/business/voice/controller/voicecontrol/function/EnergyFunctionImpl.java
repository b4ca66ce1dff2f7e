/*
 * Implements the energy function interface but declares no members of its own.
 */
package business.voice.controller.voicecontrol.function;

import business.interfaces.IVoiceController;

public class EnergyFunctionImpl implements IVoiceController.EnergyFunction {
}
