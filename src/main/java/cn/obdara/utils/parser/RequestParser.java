/*
 * Builds the request part of an API from a controller method's parameters. Each parameter's type
 * is parsed by KernelParser, and the first annotation found in the request-parameter mapping
 * decides whether it becomes a query, path, header, cookie or form row, or a JSON body. A body
 * parameter sets a pretty-printed sample, flattened rows and a schema, while form rows become the
 * body only when no JSON body was set. getRow merges annotation attributes, Swagger data and the
 * method's @param docs into one row. The HTTP method of the mapping annotation decides whether an
 * unannotated bean's fields land in the form or in the query.
 */
package cn.obdara.utils.parser;

import cn.obdara.common.method.DocumentTags;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.ConversionResult;
import cn.obdara.entity.DataTypes;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.MyParameter;
import cn.obdara.entity.ParameterDTO;
import cn.obdara.entity.Property;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.enums.HasParentFieldEnum;
import cn.obdara.entity.enums.ParameterIn;
import cn.obdara.entity.enums.RawEnum;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.MyIdUtil;
import cn.obdara.utils.PropertyToSchemaUtil;
import cn.obdara.utils.RestUtil;
import cn.obdara.utils.psi.PsiAnnotationUtils;
import cn.obdara.utils.psi.PsiSwaggerUtils;
import cn.obdara.utils.scanner.framework.Spring;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.javadoc.PsiDocTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sorts a controller method's parameters into query, path, header, cookie and body parts.
 */
public class RequestParser {

    /**
     * Spring's ValueConstants.DEFAULT_NONE: no default value was given.
     */
    private static final String DEFAULT_NONE = "\n\t\t\n\t\t\n\uE000\uE001\uE002\n\t\t\t\t\n";

    /**
     * For these methods, fields of an unannotated bean go to the query instead of the form.
     */
    private static final Set<HttpMethod> NO_BODY_METHODS = Set.of(HttpMethod.GET, HttpMethod.DELETE, HttpMethod.HEAD,
            HttpMethod.OPTIONS);

    private final UploadStorage uploadStorage;
    /**
     * The KernelParser is supplied by the caller, so its module scope and upload settings decide
     * how each parameter type is parsed.
     */
    private final KernelParser kernelParser;

    public RequestParser(UploadStorage uploadStorage, KernelParser kernelParser) {
        this.uploadStorage = uploadStorage;
        this.kernelParser = kernelParser;
    }

    /**
     * modelMap holds the models already known; the result's modelMap holds only the new ones.
     */
    public MyParameter parse(PsiMethod psiMethod, Map<String, PsiType> genericInfo, Map<String, ModelUpload.Model> modelMap) {
        List<V8Api.ParameterDetail> query = new ArrayList<>();
        List<V8Api.ParameterDetail> header = new ArrayList<>();
        List<V8Api.ParameterDetail> restful = new ArrayList<>();
        List<V8Api.ParameterDetail> cookie = new ArrayList<>();
        List<V8Api.ParameterDetail> form = new ArrayList<>();
        V8Api.Body body = new V8Api.Body();
        // Only models first met while parsing this method are collected here, and they go back to
        // the caller in the result.
        Map<String, ModelUpload.Model> newModels = new HashMap<>();

        Map<String, ParameterIn> parameterInMap = AnnotationMappingStorage.getInstance().getRequestParameterMap();
        // Swagger's method-level parameter entries, keyed by parameter name, used later by getRow.
        Map<String, ParameterDTO> swaggerParameters = PsiSwaggerUtils.getParameterDTOMapFromPsiMethod(psiMethod);
        boolean hasBody = !NO_BODY_METHODS.contains(getHttpMethod(psiMethod));

        for (PsiParameter parameter : psiMethod.getParameterList().getParameters()) {
            Property property = kernelParser.parse(parameter.getType(), genericInfo);
            // A null comes back for a filtered type without type arguments, such as a servlet
            // request, and that parameter gets no row at all.
            if (property == null) {
                continue;
            }
            PsiAnnotation annotation = null;
            ParameterIn parameterIn = null;
            // Only the first annotation found in the mapping counts, and any later ones on the
            // same parameter are ignored.
            for (PsiAnnotation candidate : PsiAnnotationUtils.getAnnotations(parameter)) {
                parameterIn = parameterInMap.get(candidate.getQualifiedName());
                if (parameterIn != null) {
                    annotation = candidate;
                    break;
                }
            }
            if (parameterIn == ParameterIn.BODY) {
                // Each body parameter overwrites the body's mode, raw text, rows and schema, so
                // the last one decides.
                setJsonBody(body, property, modelMap, newModels);
                continue;
            }
            // An annotated bean is not flattened and instead falls through to a single row whose
            // type is object.
            if (property.isMapType() || (parameterIn == null && property.isObjectType())) {
                // A bean without a mapped annotation is bound by Spring from its fields, so each field
                // becomes a form row, or a query row when the method sends no body. A map gives no rows.
                flatten("", property, hasBody ? form : query, false);
                continue;
            }
            V8Api.ParameterDetail row = getRow(psiMethod, parameter, annotation, property, swaggerParameters);
            // The row's field type comes from the parsed property, so a parameter parsed as a file
            // is recognised here.
            boolean isFile = DataTypes.FILE.equals(row.getFieldType());
            // A parameter without a mapped annotation counts as a query parameter; a query parameter
            // that is a file goes into the form.
            switch (parameterIn == null ? ParameterIn.QUERY : parameterIn) {
                case PATH:
                    restful.add(row);
                    break;
                case HEADER:
                    header.add(row);
                    break;
                case COOKIE:
                    cookie.add(row);
                    break;
                case FORM:
                    form.add(row);
                    break;
                default:
                    (isFile ? form : query).add(row);
                    break;
            }
        }

        // A JSON body has already changed the mode, and the form rows are then left out. Any file
        // row makes the form multipart form-data; otherwise it is urlencoded.
        if (!form.isEmpty() && BodyEnum.NONE.getName().equals(body.getMode())) {
            boolean hasFile = form.stream().anyMatch(row -> DataTypes.FILE.equals(row.getFieldType()));
            body.setMode(hasFile ? BodyEnum.FORM_DATA.getName() : BodyEnum.URLENCODED.getName());
            body.setParameter(form);
        }

        MyParameter myParameter = new MyParameter();
        myParameter.setQuery(query);
        myParameter.setHeader(header);
        myParameter.setRestful(restful);
        myParameter.setCookie(cookie);
        myParameter.setBody(body);
        // Only the new models are returned, and the caller merges them into its own map.
        myParameter.setModelMap(newModels);
        return myParameter;
    }

    /**
     * A sample value of the tree: objects and maps as ordered maps, arrays with one element.
     */
    public static Object getRequestRaw(Property property) {
        if (property == null) {
            // A missing tree, such as absent array items, gives an empty object.
            return new LinkedHashMap<>();
        }
        if (property.isArrayType()) {
            // A List<Integer> gives [0], one sample element built from the item type.
            return Collections.singletonList(getRequestRaw(property.getItems()));
        }
        if (property.isObjectType() || property.isMapType()) {
            Map<String, Object> map = new LinkedHashMap<>();
            if (property.getProperties() != null) {
                property.getProperties().forEach((key, child) -> map.put(key, getRequestRaw(child)));
            }
            return map;
        }
        if (property.isEnumType()) {
            // An enum uses the value of its first constant, or "" when it has none.
            return property.getValues().isEmpty() ? "" : property.getValues().get(0).getValue();
        }
        return getScalar(property.getType(), property.getDefaultValue());
    }

    private static Object getScalar(String type, Object defaultValue) {
        String text = defaultValue == null ? null : defaultValue.toString();
        try {
            // A default of "5" on an integer gives 5L. A default of "abc" throws, is caught, and
            // falls through to return the text "abc".
            if (DataTypes.INTEGER.equals(type)) {
                return text == null ? 0 : Long.parseLong(text);
            }
            if (DataTypes.NUMBER.equals(type)) {
                return text == null ? 0.0 : Double.parseDouble(text);
            }
            if (DataTypes.BOOLEAN.equals(type)) {
                // A boolean is true only when its default text parses as true, so a missing
                // default gives false.
                return text != null && Boolean.parseBoolean(text);
            }
        } catch (NumberFormatException ignored) {
        }
        // Strings and other types give their default text, or "" when there is none.
        return text == null ? "" : text;
    }

    private void setJsonBody(V8Api.Body body, Property property, Map<String, ModelUpload.Model> modelMap,
                             Map<String, ModelUpload.Model> newModels) {
        body.setMode(RawEnum.JSON.getName());
        Object raw = getRequestRaw(property);
        // Objects, maps and arrays become pretty-printed JSON, while a scalar body such as a
        // String becomes its plain text.
        body.setRaw(raw instanceof Map || raw instanceof List ? JSONUtil.toJsonPrettyStr(raw) : String.valueOf(raw));
        List<V8Api.ParameterDetail> rawParameter = new ArrayList<>();
        flatten("", property, rawParameter, true);
        body.setRawParameter(rawParameter);
        // The conversion sees both the caller's models and those found earlier in this method, and
        // the copy leaves the caller's map unchanged.
        Map<String, ModelUpload.Model> known = new HashMap<>(modelMap);
        known.putAll(newModels);
        ConversionResult conversionResult = PropertyToSchemaUtil.convertToSchemas(property, known);
        body.setRawSchema(conversionResult.getTargetSchema());
        newModels.putAll(conversionResult.getModelMap());
    }

    /**
     * Rows for the fields of an object, nested keys as "parent.child" when the setting asks for it.
     * withObjects also gives rows for objects and arrays themselves.
     */
    private void flatten(String prefix, Property property, List<V8Api.ParameterDetail> rows, boolean withObjects) {
        if (property.isArrayType()) {
            // An array flattens through to its items with the same prefix, so List<User> gives
            // rows for User's fields.
            flatten(prefix, property.getItems(), rows, withObjects);
            return;
        }
        if (!property.isObjectType() || property.getProperties() == null) {
            return;
        }
        // With the setting on, prefix "address" and field "city" give key "address.city";
        // otherwise the key is just "city". Top-level fields have an empty prefix and never get a
        // dot.
        boolean hasParent = HasParentFieldEnum.HAS.equals(uploadStorage.getParamHasParentField());
        property.getProperties().forEach((name, child) -> {
            String key = hasParent && !prefix.isEmpty() ? prefix + "." + name : name;
            // A child counts as nested when it is an object or an array of objects, because &&
            // binds tighter than ||.
            boolean nested = child.isObjectType() || child.isArrayType() && child.getItems().isObjectType();
            // Form rows skip the nested containers and keep only their leaves, while JSON body
            // rows list the containers too.
            if (!nested || withObjects) {
                String value = child.getDefaultValue() == null ? "" : child.getDefaultValue().toString();
                rows.add(newRow(key, getFieldType(child), value, child.getDescription(),
                        Boolean.TRUE.equals(child.getRequired())));
            }
            if (nested) {
                flatten(key, child, rows, withObjects);
            }
        });
    }

    private V8Api.ParameterDetail getRow(PsiMethod psiMethod, PsiParameter parameter, PsiAnnotation annotation,
                                         Property property, Map<String, ParameterDTO> swaggerParameters) {
        String key = null;
        String defaultValue = null;
        boolean required = false;
        if (annotation != null) {
            // The key comes from "value", then "name", then the Java parameter name.
            key = PsiAnnotationUtils.getStringAttributeValueByAnnotation(annotation, "value");
            if (StrUtil.isEmpty(key)) {
                key = PsiAnnotationUtils.getStringAttributeValueByAnnotation(annotation, "name");
            }
            defaultValue = PsiAnnotationUtils.getStringAttributeValueByAnnotation(annotation, "defaultValue");
            if (DEFAULT_NONE.equals(defaultValue)) {
                defaultValue = null;
            }
            // As in Spring, a parameter is required unless it says otherwise or has a default value.
            Boolean requiredValue = AnnotationUtil.getBooleanAttributeValue(annotation, "required");
            // @RequestParam(defaultValue = "1") with no required attribute gives required false,
            // while a bare annotation gives true. Without an annotation the row stays optional.
            required = requiredValue == null ? defaultValue == null : requiredValue;
        }
        if (StrUtil.isEmpty(key)) {
            key = parameter.getName();
        }
        String value = PsiSwaggerUtils.getParameterDefaultValue(parameter);
        String description = PsiSwaggerUtils.getParameterDescription(parameter);
        // Swagger's method-level parameter entries, matched by key, override what the parameter says.
        ParameterDTO swagger = swaggerParameters.get(key);
        if (swagger != null) {
            value = StrUtil.blankToDefault(swagger.getValue(), value);
            description = StrUtil.blankToDefault(swagger.getDescription(), description);
            required = swagger.getRequired() == null ? required : swagger.getRequired();
        }
        if (StrUtil.isEmpty(value)) {
            value = defaultValue;
        }
        if (StrUtil.isEmpty(description)) {
            description = getParamDoc(psiMethod, parameter.getName());
        }
        return newRow(key, getFieldType(property), value, description, required);
    }

    private static V8Api.ParameterDetail newRow(String key, String fieldType, String value, String description,
                                                boolean required) {
        V8Api.ParameterDetail row = new V8Api.ParameterDetail();
        // Each row gets a freshly generated id.
        row.setParamId(MyIdUtil.snowflakeHexString());
        row.setKey(key);
        row.setValue(StrUtil.nullToEmpty(value));
        row.setDescription(StrUtil.nullToEmpty(description));
        row.setFieldType(fieldType);
        row.setNotNull(required ? YesOrNoEnum.YES.getCode() : YesOrNoEnum.NO.getCode());
        row.setIsChecked(YesOrNoEnum.YES.getCode());
        return row;
    }

    private static String getFieldType(Property property) {
        if (property.isEnumType()) {
            // Enums are sent as strings and maps as objects; every other property keeps its parsed
            // type.
            return DataTypes.STRING;
        }
        if (property.isMapType()) {
            return DataTypes.OBJECT;
        }
        return property.getType();
    }

    /**
     * The text of the method's "@param name text" doc tag.
     */
    private static String getParamDoc(PsiMethod psiMethod, String name) {
        PsiDocComment docComment = psiMethod.getDocComment();
        if (docComment == null) {
            return null;
        }
        for (PsiDocTag tag : docComment.findTagsByName(DocumentTags.Param)) {
            // The text "@param id the user id" splits into "@param", "id" and "the user id", so
            // the name is the second part and the description the third.
            String[] parts = tag.getText().trim().split("\\s+", 3);
            if (parts.length == 3 && parts[1].equals(name)) {
                // A description spanning several lines is joined with single spaces, and the
                // leading asterisk of each continuation line is dropped.
                return parts[2].replaceAll("\\s*\\n\\s*\\*?\\s*", " ").trim();
            }
        }
        return null;
    }

    private static HttpMethod getHttpMethod(PsiMethod psiMethod) {
        Map<String, HttpMethod> requestMappingMap = AnnotationMappingStorage.getInstance().getRequestMappingMap();
        PsiAnnotation annotation = RestUtil.getMethodAnnotation(psiMethod, requestMappingMap.keySet());
        HttpMethod httpMethod = requestMappingMap.get(annotation.getQualifiedName());
        // A generic request mapping has no fixed HTTP method, so the scanner reads it from the
        // annotation's attributes.
        return httpMethod == HttpMethod.REQUEST ? Spring.parseRequestMappingAnnotation(annotation) : httpMethod;
    }
}
