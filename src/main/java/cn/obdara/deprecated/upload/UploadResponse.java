package cn.obdara.deprecated.upload;

import lombok.Data;

/**
 * Envelope of every cloud service response.
 */
@Data
public class UploadResponse<T> {
    private Integer code;
    private String msg;
    private T data;

    /**
     * The server marks success with code 10000.
     */
    public boolean isSuccess() {
        // The null check avoids unboxing; a missing code counts as failure.
        return code != null && code == 10000;
    }
}
