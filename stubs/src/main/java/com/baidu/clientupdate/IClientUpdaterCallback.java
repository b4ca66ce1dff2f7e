// Stand-in for the Baidu client update SDK (com.baidu.clientupdate): callback of an update check.
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

/**
 * Result of ClientUpdater.appLaunchedCheckUpdate. Exactly one of onCompleted, onError and onException
 * ends a check.
 */
public interface IClientUpdaterCallback {

    /** The check failed; errJSON says why. */
    void onError(JSONObject errJSON);

    /** The check finished; info tells whether a newer version exists. */
    void onCompleted(ClientUpdateInfo info, RuleInfo ruleInfo);

    /** The check broke with an exception; errJSON says why. */
    void onException(JSONObject errJSON);

    /** Raw answer of the check, before onCompleted. */
    void onFetched(JSONObject json);
}
