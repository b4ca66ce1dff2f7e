package service.interfaces;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Statistics ("ctj"). ServiceTransfer.getCtj() creates the implementation from the class name
 * registered under "ctj".
 */
public interface ICtj extends Serializable {

    /**
     * Reports the act with the parameters of its buried file.
     */
    void addAct(String buriedFile);

    /**
     * Reports key/value pairs as they are given.
     */
    void addAct(Object... params);

    /**
     * Reports the act with its buried parameters plus these (pairs, or one Map).
     */
    void addAct(String act, Object... params);

    HashMap<String, String> getActParams(String act);

    void refreshUidForCtj();
}
