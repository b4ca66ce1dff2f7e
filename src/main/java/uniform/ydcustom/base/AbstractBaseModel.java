/*
 * Validates a server JSON reply of the form {status:{code,msg}, data:...} before its payload is
 * read. The three methods share the same checks. A missing reply or missing status object throws
 * Error.ReadException with HTTP_SERVER_ERROR. A code other than ReadError.SUCCESS.errorNo() throws
 * with the error mapped by ReadError.fromInteger(code), together with the server's msg.
 * getDataObject is static and returns data as an object, getDataArray returns it as an array, and
 * checkStatus only validates.
 */
package uniform.ydcustom.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import uniform.ydcustom.configuration.Error;

public abstract class AbstractBaseModel {

	protected static final String JSON_CODE = "code";
	protected static final String JSON_MSG = "msg";
	protected static final String JSON_STATUS = "status";
	public static final String JSON_DATA = "data";

	public static JSONObject getDataObject(JSONObject json) throws Error.ReadException {

		if (json == null) {
			throw new Error.ReadException(Error.ReadError.HTTP_SERVER_ERROR, "json is null");
		}
		JSONObject jsonStatus = json.getJSONObject(JSON_STATUS);
		if (jsonStatus == null) {
			throw new Error.ReadException(Error.ReadError.HTTP_SERVER_ERROR, "jsonStatus is null");
		}
		// A missing code is rejected on its own, so an absent code never passes as success; the
		// exception then carries the code read as an int plus msg.
		if (jsonStatus.getInteger(JSON_CODE) == null
				|| Error.ReadError.SUCCESS.errorNo() != jsonStatus.getIntValue(JSON_CODE)) {
			int code = jsonStatus.getIntValue(JSON_CODE);
			String jsonMsg = jsonStatus.getString(JSON_MSG);
			throw new Error.ReadException(Error.ReadError.fromInteger(code), jsonMsg);
		}
		// A reply that passes the status check but has no data key gives null here, not an
		// exception.
		return json.getJSONObject(JSON_DATA);
	}

	protected JSONArray getDataArray(JSONObject json) throws Error.ReadException {

		if (json == null) {
			throw new Error.ReadException(Error.ReadError.HTTP_SERVER_ERROR, "json is null");
		}
		JSONObject jsonStatus = json.getJSONObject(JSON_STATUS);
		if (jsonStatus == null) {
			throw new Error.ReadException(Error.ReadError.HTTP_SERVER_ERROR, "jsonStatus is null");
		}
		// There is no separate null test on code: fastjson's getIntValue yields 0 for a missing
		// key, so a reply without code passes only if 0 equals SUCCESS.errorNo().
		if (Error.ReadError.SUCCESS.errorNo() != jsonStatus.getIntValue(JSON_CODE)) {
			int code = jsonStatus.getIntValue(JSON_CODE);
			String jsonMsg = jsonStatus.getString(JSON_MSG);
			throw new Error.ReadException(Error.ReadError.fromInteger(code), jsonMsg);
		}
		return json.getJSONArray(JSON_DATA);
	}

	protected void checkStatus(JSONObject json) throws Error.ReadException {

		if (json == null) {
			throw new Error.ReadException(Error.ReadError.HTTP_SERVER_ERROR, "json is null");
		}
		JSONObject jsonStatus = json.getJSONObject(JSON_STATUS);
		if (jsonStatus == null) {
			throw new Error.ReadException(Error.ReadError.HTTP_SERVER_ERROR, "jsonStatus is null");
		}
		if (Error.ReadError.SUCCESS.errorNo() != jsonStatus.getIntValue(JSON_CODE)) {
			int code = jsonStatus.getIntValue(JSON_CODE);
			String jsonMsg = jsonStatus.getString(JSON_MSG);
			throw new Error.ReadException(Error.ReadError.fromInteger(code), jsonMsg);
		}
	}
}
