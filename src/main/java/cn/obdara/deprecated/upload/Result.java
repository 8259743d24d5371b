package cn.obdara.deprecated.upload;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Outcome of a call to the cloud service; code is the server's code, null for local errors.
 */
@Getter
@AllArgsConstructor
public class Result<T> {
    private final boolean ok;
    private final Integer code;
    private final String msg;
    private final T data;

    /**
     * Success with data and no code or message.
     */
    public static <T> Result<T> ok(T data) {
        return new Result<>(true, null, null, data);
    }

    /**
     * Success carrying only a message.
     */
    public static <T> Result<T> okMsg(String msg) {
        return new Result<>(true, null, msg, null);
    }

    /**
     * Local error: no server code, so tokenError is false.
     */
    public static <T> Result<T> error(String msg) {
        return error(null, msg);
    }

    public static <T> Result<T> error(Integer code, String msg) {
        return new Result<>(false, code, msg, null);
    }

    /**
     * The server rejected the token (code 401): missing, invalid or expired.
     */
    public boolean tokenError() {
        // The null check avoids unboxing a null code.
        return code != null && code == 401;
    }
}
