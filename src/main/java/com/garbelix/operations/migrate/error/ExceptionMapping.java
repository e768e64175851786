/*
 * Converts a low-level GPCException into one carrying a caller-chosen code, picked from five codes
 * given at construction according to the incoming exception's numeric ServiceErrorCode. The
 * incoming exception is attached as the underlying cause and the resulting chain is logged before
 * returning. Subclasses can override otherExceptionProcess to map codes the switch does not
 * handle.
 */
package com.garbelix.operations.migrate.error;

/**
 * @Description: 异常码映射
 */
public class ExceptionMapping {
    public String unknowCode;
    public String systemNetworkCode;
    public String remoteServiceCode;
    public String businessCode;
    public String remoteDataCode;

    public ExceptionMapping(
            String unknowCode,
            String systemNetworkCode,
            String remoteServiceCode,
            String businessCode,
            String remoteDataCode) {
        this.unknowCode = unknowCode;
        this.systemNetworkCode = systemNetworkCode;
        this.remoteServiceCode = remoteServiceCode;
        this.businessCode = businessCode;
        this.remoteDataCode = remoteDataCode;
    }


    public GPCException generate(GPCException e) {
        // getCodeInteger logs the incoming chain as a side effect and yields 0 for a non-numeric
        // code; 0 matches no case, so such input reaches the fallback below.
        int codeInteger = e.getCodeInteger();
        GPCException exception = null;
        switch (codeInteger) {
            case UnderlyingErrorCode.ServiceErrorCode.UNKONW_ERROR:
                GPCException.exception(unknowCode);    // 不知道的错误
                break;
            case UnderlyingErrorCode.ServiceErrorCode.SYSTEM_NETWORK_ERROR:
            case UnderlyingErrorCode.ServiceErrorCode.INVALID_REQUEST_URL:
            // Network failure, a bad request URL and invalid local data all share
            // systemNetworkCode.
            case UnderlyingErrorCode.ServiceErrorCode.LOCAL_DATA_INVALID_ERROR:
                exception = GPCException.exception(systemNetworkCode); // 系统错误
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_DATA_EMPTY_ERROR:
                exception = GPCException.exception(remoteServiceCode); // 服务错误
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_SERVICE_ERROR:
                exception = GPCException.exception(remoteServiceCode); // 远程服务错误
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_DATA_FORMAT_ERROR:
                exception = GPCException.exception(remoteDataCode);    // 特殊情况
                break;
            case UnderlyingErrorCode.ServiceErrorCode.ILLEGAL_REQUEST_PARAM_ERROR:
                exception = GPCException.exception(systemNetworkCode); // 系统错误
                break;
            case UnderlyingErrorCode.ServiceErrorCode.BUSINESS_ERROR:
                exception = GPCException.exception(businessCode);      // 业务错误
                break;
            default:
                break;
        }

        // Example: code 5000 maps directly to remoteServiceCode. Code 1234 matches no case, so
        // otherExceptionProcess(1234) is consulted and, given its null result here, unknowCode is
        // used.
        if (exception == null) {
            GPCException otherException = otherExceptionProcess(codeInteger);
            if (otherException == null) {
                exception = GPCException.exception(unknowCode); // 不知道的错误
            } else {
                exception = otherException;
            }
        }
        exception.underlyingException(e);
        exception.printReadableUniqueCode();
        return exception;
    }

    /**
     * Returning null means every code the switch leaves unmatched ends as unknowCode unless a
     * subclass overrides this.
     */
    public GPCException otherExceptionProcess(int code) {
        return null;
    }
}
