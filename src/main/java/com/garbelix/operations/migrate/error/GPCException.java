/*
 * Error type that carries a string code, optional suggestion and situation text, and a link to the
 * lower-level GPCException that caused it, forming a chain. Factories build instances;
 * createException and ExceptionMapping translate a lower-level code into a caller's code and
 * attach the original as the underlying exception. The code "0" means no error, and the getters
 * that read the code log the whole chain whenever it is not "0".
 */
package com.garbelix.operations.migrate.error;

import com.garbelix.operations.migrate.utils.Log;

import java.util.Map;

/**
 * @Description: GPC异常
 *
 */
public class GPCException extends Exception {
    public static final String TAG = "GPCException";

    public static final String NO_EXCEPTION_CODE = "0";

    public String code;            // 异常编号
    public String suggestion;      // 建议
    public String situation;       // 如何发生的，用于问题定位
    /**
     * This is a separate field from Throwable's cause, which this class never sets.
     */
    public GPCException underlyingException; // 当前异常触发的原错误

    public GPCException(String exceptionCode, String situation) {
        this.code = exceptionCode;
        this.situation = situation;
    }

    // 注意，如果传入的map为空 或者 传入的baseException和传给createException函数的错误码不一致，返回的异常统一采用defaultExceptionCode，建议相关联的代码编写一起，注意一致性
    public static GPCException createException(GPCException baseException, Map<String, String> exceptionCodeMapping, String defaultExceptionCode) {
        String exceptionCode = exceptionCodeMapping.get(baseException.getCode());
        GPCException exception = null;
        if (exceptionCode == null) {
            exceptionCode = defaultExceptionCode;
        }

        switch (baseException.getCodeInteger()) {
            case UnderlyingErrorCode.ServiceErrorCode.SYSTEM_NETWORK_ERROR:
            case UnderlyingErrorCode.ServiceErrorCode.INVALID_REQUEST_URL:
                // 系统网络错误统一考虑为系统错误，如果被调方 非500，500，code 为 INVALID_REQUEST_URL code 非200，也考虑为系统错误
                //通用 或者越权越权就是系统错误
                exception = exception(exceptionCode, "32");
                break;
            case UnderlyingErrorCode.ServiceErrorCode.REMOTE_SERVICE_ERROR:
                // 远程服务错误，单独分开，如果特殊逻辑需要处理
                exception = exception(exceptionCode, "20");
                break;
            default:
                // 如果返回的为其他code，认为默认错误
                exception = exception(defaultExceptionCode, "10");
                break;
        }
        // 设置原始错误
        exception.underlyingException(baseException);
        return exception;
    }

    public static GPCException exception(String code) {
        return exception(code, "");
    }

    public static GPCException exception(String code, String situation) {
        return new GPCException(code, situation);
    }

    public static GPCException exception(
            String code,
            String suggestion,
            String situation,
            GPCException underlyingException) {
        GPCException exception = new GPCException(code, situation);
        exception
                .suggestion(suggestion)
                .underlyingException(underlyingException);
        return exception;
    }

    /**
     * Represents success: code "0", empty suggestion and no cause, so isNone() is true.
     */
    public static GPCException noneException() {
        GPCException exception = new GPCException(NO_EXCEPTION_CODE, "");
        exception
                .suggestion("")
                .underlyingException(null);
        return exception;
    }

    /**
     * 异常信息的打印
     **/
    private void printUnderlyingException() {
        Log.e(TAG, "error code:" + code + ", underlying error code:" + getBaseErrorCode());
    }

    /**
     * 当前异常的原错误码
     */
    public String getBaseErrorCode() {
        if (underlyingException != null) {
            return underlyingException.code;
        }
        return "";
    }

    /**
     * Reading the code logs the chain as a side effect unless the code is "0".
     */
    public String getCode() {
        if (isOccurred()) {
            printReadableUniqueCode();
        }
        return code;
    }

    /**
     * A code that does not parse as an int, null included, is logged and reported as 0, the same
     * value "0" itself yields.
     */
    public int getCodeInteger() {
        int errorCode = 0;
        try {
            if (isOccurred()) {
                printReadableUniqueCode();
            }
            errorCode = Integer.parseInt(code);
        } catch (Exception e) {
            Log.e(TAG, "transform code to Integer error.code:" + code, e);
            errorCode = 0;
        }
        return errorCode;
    }

    public String getSituation() {
        return situation;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public GPCException getUnderlyingException() {
        return underlyingException;
    }

    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(code);
    }

    /**
     * A null code counts as occurred, since only the exact string "0" means no error.
     */
    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(code);
    }


    /**
     * 循环每个异常信息的打印
     * 使用异常的时候，最好应该在异常转换处调用该接口打印已知信息
     */
    public void printReadableUniqueCode() {
        // Walks from this exception down the underlying chain, logging each link's code and its
        // cause's code. The limit of 10 links also ends the loop if the chain refers back to
        // itself.
        GPCException currentException = this;
        GPCException baseException = this.underlyingException;

        int max = 10; // 默认调用栈深度10次
        int index = 0;
        while (currentException != null && index < max) {
            currentException.printUnderlyingException();
            currentException = baseException;
            baseException = baseException != null ? baseException.getUnderlyingException() : baseException;
            index++;
        }
    }

    /**
     * Setters return this so calls can be chained, as in the four-argument exception factory.
     */
    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    @Override
    public String toString() {
        return "Exception{" +
                "code='" + code + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", situation='" + situation + '\'' +
                ", underlyingException=" + underlyingException +
                '}';
    }

    public GPCException underlyingException(GPCException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

}
