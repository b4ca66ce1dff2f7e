package service.interfaces;

import java.io.Serializable;

/**
 * Sign-in service as ServiceTransfer.getPassport() returns it, from the class registered under
 * "passport".
 */
public interface IPassport extends Serializable {

    /**
     * The zid (device risk id) to send with a request to url for the given event id.
     */
    String getZid(String url, int eventId);
}
