/*
 * Converts a Property tree into JSON Schema objects and splits each nested object class into a
 * separately identified model that the schema reaches through a $ref. The public convertToSchemas
 * seeds a static map from class name to model with the caller's models. The private overload then
 * converts the root, registers a model for the root's object class, builds the target schema,
 * copies the map into the result and clears it. convertProperty recurses through enum, map, object
 * and array properties. A non-root object class becomes a reference whose id is looked up in, or
 * added to, the shared map, so each class name gets one model per conversion.
 */
package cn.obdara.utils;

import cn.obdara.entity.ConversionResult;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.Property;
import cn.obdara.entity.Value;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyToSchemaUtil {

    /**
     * Keyed by full class name. It is filled from the caller's models and from classes met during
     * one conversion, and emptied when that conversion finishes. Being static, it is shared by
     * every call while a conversion runs.
     */
    private static final Map<String, ModelUpload.Model> modelMap = new LinkedHashMap<>();

    /**
     * An object root without a class name yields a bare {"type":"object"} and no models. Otherwise
     * models the caller passed in are dropped from the result, so only newly created ones come
     * back. For example, if the caller gives A and the conversion meets A and B, the result holds
     * only B.
     */
    public static ConversionResult convertToSchemas(Property rootProperty, Map<String, ModelUpload.Model> modelMap) {
        if (rootProperty.isObjectType() && rootProperty.getFullClassName() == null) {
            ConversionResult conversionResult = new ConversionResult();
            conversionResult.setModelMap(new HashMap<>());
            JSONObject targetSchema = new JSONObject();
            targetSchema.set("type", "object");
            conversionResult.setTargetSchema(targetSchema);

            return conversionResult;
        }

        PropertyToSchemaUtil.modelMap.putAll(modelMap);
        ConversionResult conversionResult = convertToSchemas(rootProperty);
        Map<String, ModelUpload.Model> map = conversionResult.getModelMap();
        // The result's map is a copy made before the static map was cleared, so this removal
        // leaves the caller's map as it was.
        map.keySet().removeIf(modelMap::containsKey);

        return conversionResult;
    }

    /**
     * The root is converted with isRoot true, so its fields are inlined rather than replaced by a
     * reference. A model already known for the root's class supplies the id; otherwise a new
     * snowflake hex id is made.
     */
    private static ConversionResult convertToSchemas(Property rootProperty) {
        JSONObject rootSchema = convertProperty(rootProperty, true);
        ModelUpload.Model model = modelMap.get(rootProperty.getFullClassName());

        String id;
        if (model != null) {
            id = model.getModelId();
        } else {
            id = MyIdUtil.snowflakeHexString();
        }

        // The model for a new root object class reuses the inlined root schema just built as its
        // own schema.
        if (rootProperty.isObjectType() && model == null) {
            model = getModel(rootProperty, id, rootSchema);

            modelMap.put(rootProperty.getFullClassName(), model);
        }

        ConversionResult conversionResult = new ConversionResult();
        // The map is copied before the clear below, so the result still holds every model seen,
        // including the caller's.
        conversionResult.setModelMap(new HashMap<>(modelMap));
        JSONObject targetSchema = getTargetSchema(id, rootSchema, rootProperty.isObjectType());
        conversionResult.setTargetSchema(targetSchema);

        modelMap.clear();

        return conversionResult;
    }

    /**
     * For object roots the target is a wrapper with empty properties that points at the model by
     * id. For example, id "abc" gives x-schema-orders ["abc"] and x-schema-refs
     * {"abc":{"$ref":"#/components/schemas/abc"}}. Any other root returns its converted schema
     * unchanged.
     */
    private static JSONObject getTargetSchema(String id, JSONObject schema, Boolean isObjectType) {
        if (isObjectType) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.set("type", "object");
            jsonObject.set("properties", new JSONObject());

            JSONArray jsonArray = new JSONArray();
            jsonArray.add(id);
            jsonObject.set("x-schema-orders", jsonArray);

            JSONObject refJson = new JSONObject();
            JSONObject ref = new JSONObject();
            ref.set("$ref", getRefId(id));

            refJson.set(id, ref);
            jsonObject.set("x-schema-refs", refJson);

            return jsonObject;
        }

        return schema;
    }

    /**
     * Builds a top-level model: parent "0", type "model", named by the full class name and
     * displayed by the short class name.
     */
    private static ModelUpload.Model getModel(Property property, String id, JSONObject rootSchema) {
        ModelUpload.Model model = new ModelUpload.Model();
        model.setModelId(id);
        model.setModelType("model");
        model.setDescription(property.getClassDescription());
        model.setParentId("0");
        model.setSchema(rootSchema);
        model.setName(property.getFullClassName());
        model.setDisplayName(property.getClassName());

        return model;
    }

    /**
     * The type comes from the lowercased property type, which must therefore be non-null even for
     * enums and maps. Enums become string with an enum list, and maps become object. Length and
     * range limits, the map key, the object body or reference, array items and the default are
     * then added in that order.
     */
    private static JSONObject convertProperty(Property property, boolean isRoot) {
        JSONObject schema = new JSONObject();
        String type = property.getType().toLowerCase();

        // 基本类型处理
        if (property.isEnumType()) {
            schema.set("type", "string");
            JSONArray enumValues = new JSONArray();
            // Null values give an empty enum array rather than no enum key.
            if (property.getValues() != null) {
                for (Value value : property.getValues()) {
                    enumValues.add(value.getValue());
                }
            }
            schema.set("enum", enumValues);
        } else if (property.isMapType()) {
            // Map 类型处理
            schema.set("type", "object");

        } else {
            schema.set("type", type);
        }

        // 通用属性设置
        if (property.getDescription() != null && !property.getDescription().isEmpty()) {
            schema.set("description", property.getDescription());
        }
        if (property.getMinLength() != null) {
            schema.set("minLength", property.getMinLength());
        }
        if (property.getMaxLength() != null) {
            schema.set("maxLength", property.getMaxLength());
        }
        if (property.getMinimum() != null) {
            schema.set("minimum", property.getMinimum());
        }
        if (property.getMaximum() != null) {
            schema.set("maximum", property.getMaximum());
        }

        // Map 类型处理subProperties
        if (property.isMapType() && property.getProperties() != null) {
            JSONObject properties = new JSONObject();
            JSONArray required = new JSONArray();
            JSONArray orders = new JSONArray();

            // Map 的 KEY
            String propName = "KEY";
            JSONObject value = convertProperty(property.getProperties().get("KEY"), false);
            properties.set(propName, value);
            required.add(propName);
            orders.add(propName);

            schema.set("properties", properties);
            schema.set("required", required);
            schema.set("x-schema-orders", orders);
        }

        // Object 类型处理
        if (property.isObjectType() && property.getProperties() != null) {
            // A nested object class is replaced by a reference. When its class is new, its full
            // schema is built first, and any deeper classes are registered during that build. The
            // class itself is registered only after that build returns.
            if (!isRoot) {
                ModelUpload.Model model = modelMap.get(property.getFullClassName());

                String refId;
                if (model != null) {
                    refId = model.getModelId();
                } else {
                    refId = MyIdUtil.snowflakeHexString();

                    JSONObject refSchema = createObjectSchema(property);
                    model = getModel(property, refId, refSchema);

                    modelMap.put(property.getFullClassName(), model);
                }

                // The field's content is carried only by x-schema-refs and x-schema-orders.
                schema.set("properties", new JSONObject()); // 空对象，语义拼装

                JSONArray ordersArray = new JSONArray();
                ordersArray.add(refId);
                schema.set("x-schema-orders", ordersArray);

                JSONObject refs = new JSONObject();
                JSONObject refInfo = new JSONObject();
                refInfo.set("$ref", getRefId(refId));

                refs.set(refId, refInfo);

                schema.set("x-schema-refs", refs);
            } else {
                createObjectSchema(property, schema);
            }
        }

        // 数组类型处理
        if (property.isArrayType() && property.getItems() != null) {
            schema.set("items", convertProperty(property.getItems(), false));
            if (property.getMinLength() != null) {
                schema.set("minItems", property.getMinLength());
            }
            if (property.getMaxLength() != null) {
                schema.set("maxItems", property.getMaxLength());
            }
            if (property.getUniqueItems() != null) {
                schema.set("uniqueItems", property.getUniqueItems());
            }
        }

        // 默认值处理
        if (property.getDefaultValue() != null) {
            schema.set("default", property.getDefaultValue());
        }

        return schema;
    }

    /**
     * For example, "abc" becomes "#/components/schemas/abc".
     */
    private static String getRefId(String refId) {
        return "#/components/schemas/".concat(refId);
    }

    private static JSONObject createObjectSchema(Property property) {
        JSONObject schema = new JSONObject();
        createObjectSchema(property, schema);

        return schema;
    }

    /**
     * Fields are listed in the orders in the map's iteration order. Only fields whose required
     * flag is true go into required; a null flag counts as not required. A non-null class
     * description replaces any field description set earlier for the root.
     */
    private static void createObjectSchema(Property property, JSONObject schema) {
        schema.set("type", "object");
        JSONObject properties = new JSONObject();
        JSONArray required = new JSONArray();
        JSONArray orders = new JSONArray();

        for (Map.Entry<String, Property> entry : property.getProperties().entrySet()) {
            String propName = entry.getKey();
            Property prop = entry.getValue();

            properties.set(propName, convertProperty(prop, false));
            if (prop.getRequired() != null && prop.getRequired()) {
                required.add(propName);
            }
            orders.add(propName);
        }

        schema.set("properties", properties);
        schema.set("required", required);
        schema.set("x-schema-orders", orders);

        if (property.getClassDescription() != null) {
            schema.set("description", property.getClassDescription());
        }
    }

}
