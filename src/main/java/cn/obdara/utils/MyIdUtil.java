/*
 * Returns hutool's shared Snowflake generator's next ID as a lowercase hexadecimal string without
 * leading zeros.
 */
package cn.obdara.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

public class MyIdUtil {

    public static String snowflakeHexString(){
        Snowflake snowflake = IdUtil.getSnowflake();
        long id = snowflake.nextId();
        return Long.toHexString(id);
    }
}
