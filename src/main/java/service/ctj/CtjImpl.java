package service.ctj;

import java.util.HashMap;

import service.interfaces.ICtj;

/**
 * Implements ICtj by delegation: a file act goes to CtjHelper.reportParams, bare parameters
 * straight to sendEvent with an empty action, an act with parameters to reportActParams, and the
 * two remaining calls to CtjHelper.
 */
public class CtjImpl implements ICtj {
	@Override
	public void addAct(String buriedFile) {
		CtjHelper.getInstance().reportParams(buriedFile);
	}

	@Override
	public void addAct(Object... params) {
		BdStatisticsService.getInstance().sendEvent("", params);
	}

	@Override
	public void addAct(String act, Object... params) {
		CtjHelper.getInstance().reportActParams(act, params);
	}

    @Override
    public HashMap<String, String> getActParams(String act) {
        return CtjHelper.getInstance().getActParams(act);
    }

    @Override
	public void refreshUidForCtj() {
		CtjHelper.getInstance().refreshUid();
	}
}
