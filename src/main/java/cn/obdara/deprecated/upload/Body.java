/*
 * Gson-serialised request body holding a mode name (defaulting to BodyEnum.NONE's name), parameter
 * details, raw text, and raw parameters under raw_para.
 */
package cn.obdara.deprecated.upload;

import cn.obdara.entity.enums.BodyEnum;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Body implements Serializable {
    private String mode = BodyEnum.NONE.getName();

    private List<ParameterDetail> parameter = new ArrayList<>();
    private String raw = "";
    @SerializedName("raw_para")
    private List<ParameterDetail> rawPara = new ArrayList<>();

}
