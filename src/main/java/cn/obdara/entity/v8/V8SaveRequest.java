/*
 * Gson-mapped save request that pairs a collection of V8Api entries with a response strategy code,
 * which defaults to COVER's code.
 */
package cn.obdara.entity.v8;

import cn.obdara.entity.enums.ResponseStrategyEnum;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import lombok.Data;

@Data
public class V8SaveRequest {

    private Collection<V8Api> apis;

    /**
     * 是否覆盖 -> Integer -> ResponseStrategyEnum
     */
    @SerializedName("response_strategy")
    private Integer responseStrategy = ResponseStrategyEnum.COVER.getCode();

    public V8SaveRequest() { }

    /**
     * Passing null for responseStrategy replaces the COVER default with null; nothing here
     * restores the default.
     */
    public V8SaveRequest(Collection<V8Api> apis, Integer responseStrategy) {
        this.apis = apis;
        this.responseStrategy = responseStrategy;
    }

}
