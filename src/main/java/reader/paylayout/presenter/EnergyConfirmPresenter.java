/*
 * Sends a GET request to the booklock endpoint with the common parameter map plus book_id. The
 * callback passed is null, so no response or failure is handled here.
 */
package reader.paylayout.presenter;

import component.net.NetHelper;

import java.util.HashMap;

import service.interfaces.ServiceTransfer;

public class EnergyConfirmPresenter {

    public static void requestBookLock(String pmBookId) {
        HashMap<String, String> hm = (HashMap) ServiceTransfer.$().getBaseApi().getCommonParamsMap();
        hm.put("book_id", pmBookId);
        NetHelper
                .getInstance()
                .newGetRequest()
                .url("https://books.example/nabookpro/booklock?")
                .params(hm)
                .build()
                .asyncRequest(null);

    }
}
