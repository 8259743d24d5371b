package cn.obdara.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * What one send returned; the parts start empty because a converted old record may lack them.
 */
@Data
public class ResponseResult {
    private String status;
    private Map<String, List<String>> headers = new HashMap<>();
    private List<ResponseCookie> cookies = new ArrayList<>();
    /**
     * Raw bytes, kept undecoded so any charset can be applied afterwards.
     */
    private byte[] response = new byte[0];
}
