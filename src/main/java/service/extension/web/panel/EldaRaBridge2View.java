/*
 * Adds two JSON-driven bridge calls to the BasisView and WebFlow contracts that a web panel view
 * implements.
 */
package service.extension.web.panel;

import com.alibaba.fastjson.JSONObject;

import service.web.panel.BasisView;
import service.web.panel.WebFlow;

public interface EldaRaBridge2View extends BasisView, WebFlow {
    void isAllowSlide(JSONObject jsonObject);

    void getBookStatusInShelf(String callBack, String author, JSONObject jSONObject);
}
