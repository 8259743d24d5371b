/*
 * Static helpers that pull descriptions, example values and required flags from Swagger v2 and
 * OpenAPI v3 annotations on methods, parameters and fields. Each single-value getter returns from
 * the v2 annotation when it exists, falls back to the v3 one only when v2 is absent, and returns
 * null when neither is present. getParameterDTOMapFromPsiMethod instead merges every
 * parameter-declaring annotation on a method into one map keyed by parameter name. Later sources
 * overwrite earlier entries that share a name. None of these lookups walks super methods or
 * supertypes.
 */
package cn.obdara.utils.psi;

import cn.obdara.entity.ParameterDTO;
import cn.hutool.core.util.StrUtil;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsiSwaggerUtils {

  /**
   * Private so the static helpers are never instantiated.
   */
  private PsiSwaggerUtils() {
  }

  /**
   * 获取请求接口描述信息
   *
   * @param psiMethod PSI方法
   * @return 接口描述
   */
  public static String getApiSummary(PsiMethod psiMethod) {

    // swagger V2 @ApiOperation注解属性
    PsiAnnotation apiOperation =
        PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.annotations.ApiOperation");
    // A v2 annotation with empty text still returns here without trying @Operation. Null results
    // and the lack of a super-method search differ from SwaggerParser.getApiSummary, which returns
    // an empty string and searches super methods.
    if (apiOperation != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(apiOperation);
    }

    // swagger V3 @Operation注解属性
    PsiAnnotation operation =
        PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.v3.oas.annotations.Operation");
    if (operation != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(operation, "summary");
    }

    return null;
  }

  /**
   * 获取输入参数描述 swagger V2 @ApiParam(name = "userId", value = "用户userId")
   *
   * @param psiParameter PSI参数
   * @return 参数描述
   */
  public static String getParameterDescription(PsiParameter psiParameter) {

    // swagger V2 @ApiParam注解属性
    PsiAnnotation apiParam =
        PsiAnnotationUtils.getAnnotation(psiParameter, "io.swagger.annotations.ApiParam");
    if (apiParam != null) {
      // The v2 text is read through the single-argument helper, while v3 reads the named
      // description attribute.
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(apiParam);
    }

    // swagger V3 @Parameter注解属性
    PsiAnnotation parameter =
        PsiAnnotationUtils.getAnnotation(psiParameter, "io.swagger.v3.oas.annotations.Parameter");
    if (parameter != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(parameter, "description");
    }

    return null;
  }

  public static String getParameterDefaultValue(PsiParameter psiParameter) {

    // swagger V2 @ApiParam注解属性
    PsiAnnotation apiParam =
        PsiAnnotationUtils.getAnnotation(psiParameter, "io.swagger.annotations.ApiParam");
    if (apiParam != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(apiParam, "example");
    }

    // swagger V3 @Parameter注解属性
    PsiAnnotation parameter =
        PsiAnnotationUtils.getAnnotation(psiParameter, "io.swagger.v3.oas.annotations.Parameter");
    if (parameter != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(parameter, "example");
    }

    return null;
  }

  public static String getFieldDefaultValue(PsiField psiField) {

    // swagger V2 @ApiModelProperty注解属性
    PsiAnnotation apiModelProperty =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.annotations.ApiModelProperty");
    if (apiModelProperty != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(apiModelProperty, "example");
    }

    // swagger V3 @Schema注解属性
    PsiAnnotation schema =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.v3.oas.annotations.media.Schema");
    if (schema != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(schema, "example");
    }

    return null;
  }

  public static Map<String, ParameterDTO> getParameterDTOMapFromPsiMethod(PsiMethod psiMethod) {
    // A HashMap is used, so iteration order does not follow declaration order.
    Map<String,ParameterDTO> map = new HashMap<>();
    // swagger V2 @ApiImplicitParams({@ApiImplicitParam(name = "id", value = "账号id", example = "1")})
    PsiAnnotation apiImplicitParams =
        PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.annotations.ApiImplicitParams");
    if (apiImplicitParams != null) {
      // 此处仅处理 @ApiImplicitParams 使用在方法上的场景
      PsiAnnotationMemberValue value = apiImplicitParams.findAttributeValue("value");
      // Each early return in this method ends the whole merge, so every later source is skipped.
      // For example, a single nameless @ApiImplicitParam inside @ApiImplicitParams returns an
      // empty map before any @Parameter is read.
      if (value == null) {
        return map;
      }

      // This is the single-element form written without braces. An empty name here returns rather
      // than skipping.
      if (value instanceof PsiAnnotation annotation) {
        String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
        if (StrUtil.isEmpty(name)) {
          return map;
        }

        ParameterDTO parameterSwaggerDTO = new ParameterDTO();
        parameterSwaggerDTO.setKey(name);
        String example = AnnotationUtil.getStringAttributeValue(annotation, "example");
        parameterSwaggerDTO.setValue(example);
        // In v2 the description comes from the value attribute. The v3 blocks below read
        // description instead.
        String description = AnnotationUtil.getStringAttributeValue(annotation,"value");
        parameterSwaggerDTO.setDescription(description);
        Boolean required = AnnotationUtil.getBooleanAttributeValue(annotation,"required");
        // required is stored as the boxed Boolean that was read, not coerced to false as
        // isRequired does.
        parameterSwaggerDTO.setRequired(required);

        map.put(name,parameterSwaggerDTO);
      }

      // This is the braced array form. Each initializer is cast to an annotation, and nameless
      // entries are skipped with continue so the remaining ones are still collected.
      if (value instanceof PsiArrayInitializerMemberValue) {
        PsiAnnotationMemberValue[] values = ((PsiArrayInitializerMemberValue)value).getInitializers();
        for (PsiAnnotationMemberValue psiAnnotationMemberValue : values) {
          PsiAnnotation annotation = (PsiAnnotation) psiAnnotationMemberValue;
          String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
          if (StrUtil.isEmpty(name)) {
            continue;
          }

          ParameterDTO parameterSwaggerDTO = new ParameterDTO();
          parameterSwaggerDTO.setKey(name);
          String example = AnnotationUtil.getStringAttributeValue(annotation, "example");
          parameterSwaggerDTO.setValue(example);
          String description = AnnotationUtil.getStringAttributeValue(annotation,"value");
          parameterSwaggerDTO.setDescription(description);
          Boolean required = AnnotationUtil.getBooleanAttributeValue(annotation,"required");
          parameterSwaggerDTO.setRequired(required);

          map.put(name,parameterSwaggerDTO);
        }
      }
    }

    // swagger V2 @ApiImplicitParam(name = "walletId", value = "钱包ID", required = true)
    PsiAnnotation apiImplicitParam =
        PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.annotations.ApiImplicitParam");
    // A standalone @ApiImplicitParam is handled separately from the container. Its entry
    // overwrites one of the same name found in @ApiImplicitParams.
    if (apiImplicitParam != null) {
      String name = AnnotationUtil.getStringAttributeValue(apiImplicitParam, "name");
      if (StrUtil.isEmpty(name)) {
        return map;
      }

      ParameterDTO parameterSwaggerDTO = new ParameterDTO();
      parameterSwaggerDTO.setKey(name);
      String example = AnnotationUtil.getStringAttributeValue(apiImplicitParam, "example");
      parameterSwaggerDTO.setValue(example);
      String description = AnnotationUtil.getStringAttributeValue(apiImplicitParam,"value");
      parameterSwaggerDTO.setDescription(description);
      Boolean required = AnnotationUtil.getBooleanAttributeValue(apiImplicitParam,"required");
      parameterSwaggerDTO.setRequired(required);

      map.put(name,parameterSwaggerDTO);

    }

    // swagger V3 @Parameter注解属性
    List<PsiAnnotation> parameterList =
        PsiAnnotationUtils.getAnnotationList(psiMethod, "io.swagger.v3.oas.annotations.Parameter");
    // getAnnotationList gathers every @Parameter on the method. Entries with an empty name are
    // skipped instead of ending the merge.
    for (PsiAnnotation parameter : parameterList) {
      String name = AnnotationUtil.getStringAttributeValue(parameter, "name");
      if (StrUtil.isEmpty(name)) {
        continue;
      }

      ParameterDTO parameterSwaggerDTO = new ParameterDTO();
      parameterSwaggerDTO.setKey(name);
      String example = AnnotationUtil.getStringAttributeValue(parameter, "example");
      parameterSwaggerDTO.setValue(example);
      String description = AnnotationUtil.getStringAttributeValue(parameter,"description");
      parameterSwaggerDTO.setDescription(description);
      Boolean required = AnnotationUtil.getBooleanAttributeValue(parameter,"required");
      parameterSwaggerDTO.setRequired(required);

      map.put(name,parameterSwaggerDTO);

    }

    // swagger V3 @Parameters属性
    PsiAnnotation parameters =
        PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.v3.oas.annotations.Parameters");
    // The @Parameters container is handled like @ApiImplicitParams, but the description is read
    // from the v3 description attribute.
    if (parameters != null) {
      PsiAnnotationMemberValue value = parameters.findAttributeValue("value");
      if (value == null) {
        return map;
      }

      if (value instanceof PsiAnnotation annotation) {
        String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
        if (StrUtil.isEmpty(name)) {
          return map;
        }

        ParameterDTO parameterSwaggerDTO = new ParameterDTO();
        parameterSwaggerDTO.setKey(name);
        String example = AnnotationUtil.getStringAttributeValue(annotation, "example");
        parameterSwaggerDTO.setValue(example);
        String description = AnnotationUtil.getStringAttributeValue(annotation,"description");
        parameterSwaggerDTO.setDescription(description);
        Boolean required = AnnotationUtil.getBooleanAttributeValue(annotation,"required");
        parameterSwaggerDTO.setRequired(required);

        map.put(name,parameterSwaggerDTO);

      }

      if (value instanceof PsiArrayInitializerMemberValue) {
        PsiAnnotationMemberValue[] values = ((PsiArrayInitializerMemberValue)value).getInitializers();
        for (PsiAnnotationMemberValue psiAnnotationMemberValue : values) {
          PsiAnnotation annotation = (PsiAnnotation) psiAnnotationMemberValue;
          String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
          if (StrUtil.isEmpty(name)) {
            continue;
          }

          ParameterDTO parameterSwaggerDTO = new ParameterDTO();
          parameterSwaggerDTO.setKey(name);
          String example = AnnotationUtil.getStringAttributeValue(annotation, "example");
          parameterSwaggerDTO.setValue(example);
          String description = AnnotationUtil.getStringAttributeValue(annotation,"description");
          parameterSwaggerDTO.setDescription(description);
          Boolean required = AnnotationUtil.getBooleanAttributeValue(annotation,"required");
          parameterSwaggerDTO.setRequired(required);

          map.put(name,parameterSwaggerDTO);
        }
      }
    }

    // swagger V3 @Operation parameters属性
    PsiAnnotation operation =
        PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.v3.oas.annotations.Operation");
    if (operation != null) {
      // The parameters attribute of @Operation accepts the same single or array forms as the
      // containers above.
      PsiAnnotationMemberValue operationParameters = operation.findAttributeValue("parameters");
      if (operationParameters == null) {
        return map;
      }

      if (operationParameters instanceof PsiAnnotation annotation) {
        String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
        if (StrUtil.isEmpty(name)) {
          return map;
        }

        ParameterDTO parameterSwaggerDTO = new ParameterDTO();
        parameterSwaggerDTO.setKey(name);
        String example = AnnotationUtil.getStringAttributeValue(annotation, "example");
        parameterSwaggerDTO.setValue(example);
        String description = AnnotationUtil.getStringAttributeValue(annotation,"description");
        parameterSwaggerDTO.setDescription(description);
        Boolean required = AnnotationUtil.getBooleanAttributeValue(annotation,"required");
        parameterSwaggerDTO.setRequired(required);

        map.put(name,parameterSwaggerDTO);

      }

      if (operationParameters instanceof PsiArrayInitializerMemberValue) {
        PsiAnnotationMemberValue[] values = ((PsiArrayInitializerMemberValue)operationParameters)
            .getInitializers();
        for (PsiAnnotationMemberValue value : values) {
          PsiAnnotation annotation = (PsiAnnotation) value;
          String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
          if (StrUtil.isEmpty(name)) {
            continue;
          }

          ParameterDTO parameterSwaggerDTO = new ParameterDTO();
          parameterSwaggerDTO.setKey(name);
          String example = AnnotationUtil.getStringAttributeValue(annotation, "example");
          parameterSwaggerDTO.setValue(example);
          String description = AnnotationUtil.getStringAttributeValue(annotation,"description");
          parameterSwaggerDTO.setDescription(description);
          Boolean required = AnnotationUtil.getBooleanAttributeValue(annotation,"required");
          parameterSwaggerDTO.setRequired(required);

          map.put(name,parameterSwaggerDTO);
        }
      }
    }

    // Returns the map, which may be empty but is never null.
    return map;
  }

  public static boolean isRequired(PsiField psiField) {

    // swagger V2 @ApiModelProperty注解属性
    PsiAnnotation apiModelProperty =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.annotations.ApiModelProperty");
    // With @ApiModelProperty only an explicit true counts. @Schema is not consulted even if it
    // would mark the field required.
    if (apiModelProperty != null) {
      return Boolean.TRUE
          .equals(AnnotationUtil.getBooleanAttributeValue(apiModelProperty, "required"));
    }

    // swagger V3 @Schema注解属性
    PsiAnnotation schema =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.v3.oas.annotations.media.Schema");
    if (schema != null) {
      // An explicit required = true decides immediately.
      Boolean required = AnnotationUtil.getBooleanAttributeValue(schema, "required");
      if (Boolean.TRUE.equals(required)) {
        return true;
      }
      // requiredMode is consulted only when required reads as FALSE. It counts only when its
      // string value equals "REQUIRED". A null required skips to the final false.
      if (Boolean.FALSE.equals(required)) {
        String requiredMode = PsiAnnotationUtils.getStringAttributeValueByAnnotation(schema, "requiredMode");
        return "REQUIRED".equals(requiredMode);
      }
    }

    return false;
  }
}
