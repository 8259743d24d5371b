// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.user.common;

/**
 * Response wrapper of every API.
 */
public class Result<T> {
    /** Status code, 0 when the call succeeded */
    private Integer code;
    /** Message for the caller */
    private String message;
    /** Payload */
    private T data;

    public static <T> Result<T> ok(T data) {
        Result<T> result = new Result<>();
        result.code = 0;
        result.message = "ok";
        result.data = data;
        return result;
    }
}
