/*
 * Turns objects and JSON text into log strings and hands each one to every adapter in its list
 * that accepts the priority. printInfo and printError convert the object with Utils.objectToString
 * and call log at INFO or ERROR. printJson pretty-prints valid JSON through printInfo and reports
 * bad input through printError. The adapter list is the only state, and it is read on every log
 * call.
 */
package component.toolkit.utils.logger.printer;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import component.toolkit.utils.logger.adapter.ILogAdapter;
import component.toolkit.utils.logger.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggerPrinter implements IPrinter {

    private final List<ILogAdapter> adapters = new ArrayList<>();

    public void printInfo(@Nullable String tag, @Nullable String headString, @Nullable Object object) {
        log(Log.INFO, tag, headString, Utils.objectToString(object));
    }

    public void printError(@Nullable String tag, @Nullable String headString, @Nullable Object object) {
        log(Log.ERROR, tag, headString, Utils.objectToString(object));
    }

    @Override
    public void printJson(@Nullable String tag, @Nullable String headString, @Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            printError(tag, headString, "Empty/Null json content");
            return;
        }
        try {
            // Trimming lets leading whitespace through; e.g. "  [1,2]" becomes "[1,2]", takes the
            // array branch and is printed with four-space indentation. Text that starts with
            // neither brace nor bracket, or that fails to parse, yields the same "Invalid Json"
            // error.
            json = json.trim();
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                printInfo(tag, headString, jsonObject.toString(4));
                return;
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                printInfo(tag, headString, jsonArray.toString(4));
                return;
            }
            printError(tag, headString, "Invalid Json");
        } catch (JSONException e) {
            printError(tag, headString, "Invalid Json");
        }
    }


    public void log(int priority, @Nullable String tag, @Nullable String subTag, @Nullable String message) {
        // An empty or null message is replaced so adapters always receive text, and null entries
        // in the list are skipped.
        if (TextUtils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        for (ILogAdapter adapter : adapters) {
            if (adapter != null && adapter.isLoggable(priority)) {
                adapter.log(priority, tag, subTag, message);
            }
        }
    }

}
