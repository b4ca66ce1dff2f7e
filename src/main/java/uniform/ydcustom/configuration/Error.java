/*
 * Defines ReadError codes covering local storage states, HTTP statuses and server state values.
 * fromInteger looks up raw numeric codes and returns the matching ReadError. ReadException carries
 * one ReadError together with a message text.
 */
package uniform.ydcustom.configuration;

public class Error {
	
	/**
	 * 标准错误定义
	 */
	public enum ReadError {
		
		//标准错误码
		SUCCESS(0),
		SDCARD_FULL(1),
		SDCARD_NOT_EXISTS(2),
        MEM_LOW(3),
        UNKNOWN(4),
        REDOWNLOAD(5),
		NO_STORAGE_PERMISSION (6),
		/**
		 * 网络请求或者下载时，服务器返回的结果
		 * http请求：http返回码定义
		 */
		HTTP_OK(200),
		HTTP_REDIRECT(302),  // HTTP REDRIECT
		HTTP_SERVER_ERROR(500), 
		HTTP_INVALID_PARAM(400),
		HTTP_NETWORK_NOTREACHABLE(600),
		
		/**
		 * 网络请求或者下载时，服务器返回的结果
		 * BAIS请求：服务器返回结果state定义
		 */
		STATUS_INVALID_PARAM(212301),
		STATUS_USER_UNLOGIN_200(200001),
		STATUS_USER_UNLOGIN(212302),
		STATUS_DOC_INFO_UNFOUND(212303),
		STATUS_DOC_DATA_UNFOUND(212304),
		STATUS_DOC_COLLECT_REPEATED(212305),
		STATUS_PAY_DOC_FREE_PAGE_END(212306),
		STATUS_LOCAL_CONF_UNFOUND(212307),
		STATUS_DOC_TRANSFER_ERROR(212308),
		STATUS_COPYRIGHT_ERROR(212309),
		STATUS_DOC_DELETE_ERROR(212310)
		;
		
		private int mErrorValue;
		
		ReadError(int errorNo){
			mErrorValue = errorNo;
		}
		public int errorNo(){
			return mErrorValue;
		}
		/**
		 * Exact server codes are tested before the numeric ranges, because values such as 212301
		 * and 600 would otherwise fall into the 500-and-up branch. Examples: 404 gives
		 * HTTP_INVALID_PARAM, 212399 gives HTTP_SERVER_ERROR and 200001 gives STATUS_USER_UNLOGIN.
		 * Anything below 200, including 0 through 6, gives UNKNOWN.
		 */
		public static ReadError fromInteger(int code) {
			// 获取自定义的网络错误码(http返回)
			if (code == 600) {
				return HTTP_NETWORK_NOTREACHABLE;
			}else if (code == 302) {
				return HTTP_REDIRECT;
			}else if (code == 212301) {
				return STATUS_INVALID_PARAM;
			}else if (code == 212302 || code == 200001) {
				return STATUS_USER_UNLOGIN;
			}else if (code == 212303) {
				return STATUS_DOC_INFO_UNFOUND;
			}else if (code == 212304) {
				return STATUS_DOC_DATA_UNFOUND;
			}else if (code == 212305) {
				return STATUS_DOC_COLLECT_REPEATED;
			}else if (code == 212306) {
				return STATUS_PAY_DOC_FREE_PAGE_END;
			}else if (code == 212307) {
				return STATUS_LOCAL_CONF_UNFOUND;
			}else if (code == 212308) {
				return STATUS_DOC_TRANSFER_ERROR;
			}else if (code == 212309) {
				return STATUS_COPYRIGHT_ERROR;
			}else if (code == 212310) {
				return STATUS_DOC_DELETE_ERROR;
			}else if (code >= 500) {
				return HTTP_SERVER_ERROR;
			}else if (code >= 400) {
				return HTTP_INVALID_PARAM;
			}else if (code >= 200) {
				return HTTP_OK;
			}else {
				return UNKNOWN;
			}
		}
		
		
	}
	/**
	 * 登陆，下载，文件数据读取，收藏等相关操作
     * 处理login异常相关
     * 定义为毕书内部流程
     * 将login过程异常进行统一管理
	 */
	public static class ReadException extends Exception {
		
		private static final long serialVersionUID = 1097003782371254363L;
		
		public ReadError pmErrorNo;
		public String pmErrorMsg;

		public ReadException(ReadError errorNo, String errorMesg) {
			// The message starts with the enum name, for example MEM_LOW[disk read failed].
			super(errorNo + "[" + errorMesg + "]");
			pmErrorNo = errorNo;
			pmErrorMsg = errorMesg;

		}
	}
}
