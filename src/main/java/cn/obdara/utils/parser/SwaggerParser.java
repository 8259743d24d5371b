/*
 * Reads Swagger v2 and OpenAPI v3 annotations on PSI classes, methods and fields to supply
 * summaries, descriptions and hide flags for the ParserService interface. Each method checks
 * annotations in a fixed order, v2 before v3, and answers from the first one it finds. Class
 * summaries, method summaries and the method ignore flag fall back to supertypes or super methods
 * by recursion. Field lookups and the class ignore check stay on the element itself. The class
 * holds no state, so its methods can be called in any order.
 */
package cn.obdara.utils.parser;

import cn.obdara.utils.RestUtil;
import cn.obdara.utils.psi.PsiAnnotationUtils;
import cn.hutool.core.util.StrUtil;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SwaggerParser implements ParserService {

  /**
   * 获取类上描述
   *
   * @param psiClass psi类
   * @return 类描述
   */
  @Override
  public String getClassSummary(PsiClass psiClass) {
    // When @Api is present this branch always returns, even if tags yields null or empty, so
    // neither the v3 tags nor the supertype search below is reached.
    PsiAnnotation api = PsiAnnotationUtils.getAnnotation(psiClass, "io.swagger.annotations.Api");
    if (api != null) {
      String value = PsiAnnotationUtils.getStringAttributeValueByAnnotation(api, "value");
      if (StrUtil.isNotEmpty(value)) {
        return value;
      }
      // swagger V2 @Api 的 value 为空时取 tags，例如 @Api(value = "账户简单增删改查测试", tags = {"账户简单增删改查测试"})
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(api, "tags");
    } else {
      PsiAnnotation tag = PsiAnnotationUtils.getAnnotation(psiClass, "io.swagger.v3.oas.annotations.tags.Tag");
      if (tag != null) {
        return PsiAnnotationUtils.getStringAttributeValueByAnnotation(tag, "name");
      } else {
        PsiAnnotation tags = PsiAnnotationUtils.getAnnotation(psiClass, "io.swagger.v3.oas.annotations.tags.Tags");
        if (tags != null) {
          // The value of @Tags may be a single @Tag written without braces or an array of them, so
          // both forms are checked.
          PsiAnnotationMemberValue attributeValue = tags.findAttributeValue("value");
          if (attributeValue == null) {
            return null;
          }
          if (attributeValue instanceof PsiAnnotation annotation) {
            String name = PsiAnnotationUtils.getStringAttributeValueByAnnotation(annotation, "name");
            if (StringUtils.isNotEmpty(name)) {
              return name;
            }
          }
          // The first tag with a non-empty name wins. For example, @Tags({@Tag(name = ""),
          // @Tag(name = "User")}) gives "User". Each initializer is cast to an annotation.
          if (attributeValue instanceof PsiArrayInitializerMemberValue theMemberValue) {
            PsiAnnotationMemberValue[] values = theMemberValue.getInitializers();
            for (PsiAnnotationMemberValue value : values) {
              PsiAnnotation annotation = (PsiAnnotation) value;
              String name = PsiAnnotationUtils.getStringAttributeValueByAnnotation(annotation, "name");
              if (StringUtils.isNotEmpty(name)) {
                return name;
              }
            }
          }
        }

      }
    }

    // Reached only without @Api and without a named Tag or Tags. The search runs depth-first over
    // superclass and interfaces, skips Object, and returns the first non-empty summary.
    for (PsiClass superClass : psiClass.getSupers()) {
      if (superClass == null || Objects.equals(superClass.getQualifiedName(), "java.lang.Object")) {
        continue;
      }
      String classSummary = this.getClassSummary(superClass);
      if (StrUtil.isNotEmpty(classSummary)) {
        return classSummary;
      }
    }

    return null;
  }

  /**
   * 判断类是否忽略
   *
   * @param psiClass psi类
   * @return 类是否忽略
   */
  @Override
  public boolean isClassIgnored(PsiClass psiClass) {

    // swagger V2 @ApiIgnore
    PsiAnnotation apiIgnoreClass = RestUtil.getClassAnnotation(psiClass, Set.of("springfox.documentation.annotations.ApiIgnore"));
    // Only the springfox @ApiIgnore is checked here; no v3 hidden flag is consulted for classes.
    if (apiIgnoreClass != null) {
      return true;
    }

    return false;
  }

  /**
   * 判断方法是否忽略
   *
   * @param psiMethod psi方法
   * @return 方法忽略
   */
  @Override
  public boolean isMethodIgnored(PsiMethod psiMethod) {

    PsiAnnotation apiOperation = PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.annotations.ApiOperation");
    if (apiOperation != null) {
      // A missing or false hidden attribute falls through to the @ApiIgnore check rather than
      // deciding the result.
      Boolean value = AnnotationUtil.getBooleanAttributeValue(apiOperation, "hidden");
      if (Boolean.TRUE.equals(value)) {
        return true;
      }
    }

    PsiAnnotation apiIgnoreOperation =
        PsiAnnotationUtils.getAnnotation(psiMethod, "springfox.documentation.annotations.ApiIgnore");
    if (apiIgnoreOperation != null) {
      return true;
    }

    // An overriding method is ignored if any method it overrides is hidden or carries @ApiIgnore.
    // The recursion keeps climbing the hierarchy.
    for (PsiMethod superMethod : psiMethod.findSuperMethods()) {
      boolean methodIgnored = this.isMethodIgnored(superMethod);
      if (methodIgnored) {
        return true;
      }
    }

    return false;
  }

  /**
   * 获取方法描述
   *
   * @param psiMethod PSI方法
   * @return 方法描述
   */
  @Override
  public String getApiSummary(PsiMethod psiMethod) {

    PsiAnnotation apiOperation = PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.annotations.ApiOperation");
    // If either @ApiOperation or @Operation exists, its text is returned as is, even when empty.
    // Super methods are searched only when neither annotation is present.
    if (apiOperation != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(apiOperation);
    } else {
      PsiAnnotation operation = PsiAnnotationUtils.getAnnotation(psiMethod, "io.swagger.v3.oas.annotations.Operation");
      if (operation != null) {
        return PsiAnnotationUtils.getStringAttributeValueByAnnotation(operation, "summary");
      }
    }

    for (PsiMethod superMethod : psiMethod.findSuperMethods()) {
      String apiSummary = this.getApiSummary(superMethod);
      if (StrUtil.isNotEmpty(apiSummary)) {
        return apiSummary;
      }
    }

    // Returns an empty string when nothing is found, whereas getClassSummary returns null.
    return "";
  }

  /**
   * 获取字段描述信息
   *
   * @param psiField PSI字段
   * @return 字段描述
   */
  @Override
  public String getFieldDescription(PsiField psiField) {

    // swagger V2 @ApiModelProperty注解属性
    PsiAnnotation apiModelProperty =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.annotations.ApiModelProperty");
    // @ApiModelProperty takes precedence over @Schema even when its text is empty.
    if (apiModelProperty != null) {
      return PsiAnnotationUtils.getStringAttributeValueByAnnotation(apiModelProperty);
    }

    // swagger V3 @Schema注解属性
    PsiAnnotation schema =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.v3.oas.annotations.media.Schema");
    if (schema != null) {
      // The description attribute is preferred and name is the fallback, so @Schema(name =
      // "userId") with no description yields "userId".
      String description = PsiAnnotationUtils.getStringAttributeValueByAnnotation(schema, "description");
      if (StringUtils.isEmpty(description)) {
        description = PsiAnnotationUtils.getStringAttributeValueByAnnotation(schema, "name");
      }
      return description;
    }

    return null;
  }

  /**
   * 判断字段是否忽略
   *
   * @param psiField psi字段
   * @return 字段是否忽略
   */
  @Override
  public boolean isFieldIgnore(PsiField psiField) {

    // swagger V2 @ApiModelProperty注解属性
    PsiAnnotation apiModelProperty =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.annotations.ApiModelProperty");
    if (apiModelProperty != null) {
      // The first annotation found decides. @ApiModelProperty(hidden = false) returns false
      // without looking at @Schema.
      Boolean hidden = AnnotationUtil.getBooleanAttributeValue(apiModelProperty, "hidden");
      return Boolean.TRUE.equals(hidden);
    }

    // swagger V3 @Schema注解属性
    PsiAnnotation schemaProperty =
        PsiAnnotationUtils.getAnnotation(psiField, "io.swagger.v3.oas.annotations.media.Schema");
    if (schemaProperty != null) {
      Boolean hidden = AnnotationUtil.getBooleanAttributeValue(schemaProperty, "hidden");
      return Boolean.TRUE.equals(hidden);
    }

    return false;
  }
}
