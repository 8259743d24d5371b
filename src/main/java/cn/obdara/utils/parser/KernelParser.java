package cn.obdara.utils.parser;

import cn.obdara.entity.DataTypes;
import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.entity.Property;
import cn.obdara.entity.Value;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.utils.psi.PsiSwaggerUtils;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDocCommentOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiWildcardType;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Turns a type into a Property tree: scalars, arrays and collections, maps, enums and objects with
 * their fields, with type variables resolved.
 */
public class KernelParser {

    /**
     * Matched on the raw qualified name; subclasses of these are found through isInheritor.
     */
    private static final Set<String> COLLECTIONS = Set.of("java.lang.Iterable", "java.util.Collection",
            "java.util.List", "java.util.ArrayList", "java.util.LinkedList", "java.util.Queue", "java.util.Deque",
            "java.util.ArrayDeque", "java.util.Set", "java.util.HashSet", "java.util.LinkedHashSet",
            "java.util.SortedSet", "java.util.TreeSet");

    /**
     * Every name here is also in COLLECTIONS, so a set is an array with unique items.
     */
    private static final Set<String> SETS = Set.of("java.util.Set", "java.util.HashSet", "java.util.LinkedHashSet",
            "java.util.SortedSet", "java.util.TreeSet");

    private static final Set<String> MAPS = Set.of("java.util.Map", "java.util.HashMap", "java.util.LinkedHashMap",
            "java.util.SortedMap", "java.util.TreeMap", "java.util.concurrent.ConcurrentHashMap");

    /**
     * Deeper trees are cut like a repeated class.
     */
    private static final int MAX_DEPTH = 12;

    private final Project project;
    private final Module module;
    private final UploadStorage uploadStorage;
    private final SwaggerParser swaggerParser = new SwaggerParser();
    /**
     * Types being expanded, to stop at a class that refers to itself.
     */
    private final Deque<String> expanding = new ArrayDeque<>();

    public KernelParser(Project project, Module module, UploadStorage uploadStorage) {
        this.project = project;
        this.module = module;
        this.uploadStorage = uploadStorage;
    }

    /**
     * A type of the parameter filter list without type arguments gives null.
     */
    public Property parse(PsiType psiType) {
        // With no bindings every type variable becomes any object.
        return parse(psiType, Collections.emptyMap());
    }

    /**
     * genericInfo maps type-parameter names to types, see PsiGenericUtils.
     */
    public Property parse(PsiType psiType, Map<String, PsiType> genericInfo) {
        Map<String, Bound> context = new HashMap<>();
        // These types get no bindings of their own, so a type variable inside one of them becomes
        // any object.
        genericInfo.forEach((name, type) -> context.put(name, new Bound(type, Collections.emptyMap())));
        return parseType(psiType, context);
    }

    /**
     * A type argument with the type variables it was written with.
     */
    @Getter
    @AllArgsConstructor
    private static class Bound {
        private final PsiType type;
        private final Map<String, Bound> context;
    }

    private Property parseType(PsiType psiType, Map<String, Bound> context) {
        if (psiType == null) {
            // No type means any object; null is kept for filtered types only.
            return objectProperty(null, null);
        }
        String text = psiType.getCanonicalText();
        // A type listed in FIELD_MAP maps straight to its field type, before any class lookup.
        String fieldType = DefaultConstants.FIELD_MAP.get(text);
        if (fieldType != null) {
            return typeProperty(fieldType);
        }
        if (psiType instanceof PsiArrayType arrayType) {
            return arrayProperty(parseType(arrayType.getComponentType(), context), false);
        }
        if (psiType instanceof PsiWildcardType wildcardType) {
            // "? extends User" is parsed as User; a bare "?" has no bound and becomes any object.
            return parseType(wildcardType.getBound(), context);
        }
        if (!(psiType instanceof PsiClassType classType)) {
            return objectProperty(null, null);
        }
        PsiClass psiClass = classType.resolve();
        if (psiClass instanceof PsiTypeParameter) {
            // A type variable is parsed as the type it is bound to, with the bindings of the place that
            // type was written in. An unbound variable stands for any object.
            Bound bound = context.get(psiClass.getName());
            return bound == null ? objectProperty(null, null) : parseType(bound.getType(), bound.getContext());
        }
        // Strips the arguments: "java.util.List<java.lang.String>" gives "java.util.List".
        String rawName = StrUtil.subBefore(text, '<', false);
        PsiType[] arguments = classType.getParameters();
        if (uploadStorage.getParamFilterList().contains(rawName)) {
            // A filtered wrapper such as ResponseEntity<T> stands for its first type argument; a filtered
            // type without arguments, such as HttpServletRequest, is left out of the tree.
            return arguments.length > 0 ? parseType(arguments[0], context) : null;
        }
        // A parameter mapping of the upload settings parses the class as its mapped class, but only when
        // that class can be found; the first mapping for the name wins.
        for (ParamMappingDTO mapping : uploadStorage.getParamMappingList()) {
            if (rawName.equals(mapping.getKey())) {
                // The mapped class is looked up in the module with its dependencies and libraries,
                // or in the whole project without a module.
                PsiClass target = JavaPsiFacade.getInstance(project).findClass(mapping.getValue(), getScope());
                if (target != null) {
                    psiClass = target;
                    // The mapped name drives the collection, map and object checks below; the type
                    // arguments of the original type are kept.
                    rawName = mapping.getValue();
                }
                break;
            }
        }
        // Collections and maps are known by name or by a supertype, so a project class that extends
        // ArrayList is an array as well.
        if (isInheritor(psiClass, rawName, COLLECTIONS)) {
            // A raw collection is an array of any object.
            Property items = arguments.length > 0 ? parseType(arguments[0], context) : objectProperty(null, null);
            return arrayProperty(items, isInheritor(psiClass, rawName, SETS));
        }
        if (isInheritor(psiClass, rawName, MAPS)) {
            Property property = typeProperty(DataTypes.MAP);
            Map<String, Property> properties = new LinkedHashMap<>();
            // Only the value type is parsed and its schema sits under "KEY"; the key type is not
            // kept. A filtered value type becomes any object.
            Property value = arguments.length > 1 ? parseType(arguments[1], context) : null;
            properties.put("KEY", value == null ? objectProperty(null, null) : value);
            property.setProperties(properties);
            return property;
        }
        // psiClass is null when the type cannot be resolved.
        if (psiClass == null || "java.lang.Object".equals(rawName) || "java.lang.Void".equals(rawName)) {
            return objectProperty(null, null);
        }
        if (psiClass.isEnum()) {
            return enumProperty(psiClass);
        }
        // The arguments are bound with the current context: for Page<T> with T bound to User,
        // Page's variable is bound to T, which then resolves to User.
        return classProperty(psiClass, bind(psiClass, arguments, context), context, arguments);
    }

    private Property classProperty(PsiClass psiClass, Map<String, Bound> classContext, Map<String, Bound> context,
                                   PsiType[] arguments) {
        String fullClassName = psiClass.getQualifiedName();
        // The arguments go into the name so each instantiation is its own model:
        // "com.a.Page<com.a.User>" gives the class name "Page<User>".
        if (arguments.length > 0) {
            fullClassName += Arrays.stream(arguments).map(argument -> typeName(argument, context))
                    .collect(Collectors.joining(",", "<", ">"));
        }
        Property property = objectProperty(fullClassName, fullClassName.replaceAll("[\\w$]+\\.", ""));
        property.setClassDescription(getClassDescription(psiClass));
        // A class that is already being expanded keeps its name but gets no fields, which ends
        // self-references such as a tree node's parent.
        if (expanding.contains(fullClassName) || expanding.size() >= MAX_DEPTH) {
            return property;
        }
        expanding.push(fullClassName);
        try {
            Map<String, Property> properties = new LinkedHashMap<>();
            // visited is fresh for each class; it only guards this class's superclass walk.
            addFields(psiClass, classContext, properties, new HashSet<>());
            property.setProperties(properties);
        } finally {
            expanding.pop();
        }
        return property;
    }

    /**
     * Fields of the superclasses first, then the class's own.
     */
    private void addFields(PsiClass psiClass, Map<String, Bound> context, Map<String, Property> properties,
                           Set<PsiClass> visited) {
        if (!visited.add(psiClass)) {
            return;
        }
        for (PsiClassType superType : psiClass.getExtendsListTypes()) {
            PsiClass superClass = superType.resolve();
            if (superClass != null && !superClass.isInterface()) {
                // The superclass's variables are bound as written in the extends clause, in this
                // class's context: for "UserPage extends Page<User>" Page's T is User.
                addFields(superClass, bind(superClass, superType.getParameters(), context), properties, visited);
            }
        }
        for (PsiField field : psiClass.getFields()) {
            if (field.hasModifierProperty(PsiModifier.STATIC) || field.hasModifierProperty(PsiModifier.TRANSIENT)
                    || swaggerParser.isFieldIgnore(field)) {
                continue;
            }
            Property child = parseType(field.getType(), context);
            if (child == null) {
                continue;
            }
            String description = swaggerParser.getFieldDescription(field);
            child.setDescription(StrUtil.isNotEmpty(description) ? description : getDocText(field));
            child.setRequired(PsiSwaggerUtils.isRequired(field));
            String example = PsiSwaggerUtils.getFieldDefaultValue(field);
            if (StrUtil.isNotEmpty(example)) {
                child.setDefaultValue(example);
            }
            // A field named like a superclass field replaces its value but keeps the superclass
            // position in the map.
            properties.put(field.getName(), child);
        }
    }

    private Property enumProperty(PsiClass psiClass) {
        Property property = typeProperty(DataTypes.ENUM);
        property.setFullClassName(psiClass.getQualifiedName());
        property.setClassName(psiClass.getName());
        property.setClassDescription(getClassDescription(psiClass));
        List<Value> values = new ArrayList<>();
        for (PsiField field : psiClass.getFields()) {
            // Only constants count; other fields of the enum are skipped.
            if (field instanceof PsiEnumConstant constant) {
                values.add(new Value(constant.getName(), getDocText(constant)));
            }
        }
        property.setValues(values);
        return property;
    }

    /**
     * The class's type parameters bound to the given arguments; missing arguments stay unbound.
     */
    private static Map<String, Bound> bind(PsiClass psiClass, PsiType[] arguments, Map<String, Bound> context) {
        Map<String, Bound> bound = new HashMap<>();
        PsiTypeParameter[] typeParameters = psiClass.getTypeParameters();
        // Binds up to the shorter of the two lists; a raw type binds nothing, so its variables
        // become any object.
        for (int i = 0; i < typeParameters.length && i < arguments.length; i++) {
            bound.put(typeParameters[i].getName(), new Bound(arguments[i], context));
        }
        return bound;
    }

    /**
     * The canonical text with type variables replaced by what they are bound to.
     */
    private static String typeName(PsiType psiType, Map<String, Bound> context) {
        if (psiType instanceof PsiClassType classType) {
            PsiClass psiClass = classType.resolve();
            if (psiClass instanceof PsiTypeParameter) {
                Bound bound = context.get(psiClass.getName());
                return bound == null ? "java.lang.Object" : typeName(bound.getType(), bound.getContext());
            }
            PsiType[] arguments = classType.getParameters();
            String rawName = StrUtil.subBefore(psiType.getCanonicalText(), '<', false);
            if (arguments.length == 0) {
                return rawName;
            }
            return rawName + Arrays.stream(arguments).map(argument -> typeName(argument, context))
                    .collect(Collectors.joining(",", "<", ">"));
        }
        if (psiType instanceof PsiArrayType arrayType) {
            return typeName(arrayType.getComponentType(), context) + "[]";
        }
        return psiType.getCanonicalText();
    }

    /**
     * By name for JDK types, through the supertypes for project classes.
     */
    private static boolean isInheritor(PsiClass psiClass, String qualifiedName, Set<String> names) {
        if (names.contains(qualifiedName)) {
            return true;
        }
        // An unresolved class is matched by name only.
        return psiClass != null && isInheritor(psiClass, names, new HashSet<>());
    }

    private static boolean isInheritor(PsiClass psiClass, Set<String> names, Set<PsiClass> visited) {
        // Each class is visited once, which stops loops and repeated visits through shared
        // supertypes.
        if (!visited.add(psiClass)) {
            return false;
        }
        for (PsiClass superClass : psiClass.getSupers()) {
            // getSupers gives direct supertypes, interfaces included, so a List or Map reached
            // through an interface is found.
            if (names.contains(superClass.getQualifiedName()) || isInheritor(superClass, names, visited)) {
                return true;
            }
        }
        return false;
    }

    private GlobalSearchScope getScope() {
        return module == null ? GlobalSearchScope.allScope(project) : module.getModuleWithDependenciesAndLibrariesScope(true);
    }

    private String getClassDescription(PsiClass psiClass) {
        String summary = swaggerParser.getClassSummary(psiClass);
        return StrUtil.isNotEmpty(summary) ? summary : getDocText(psiClass);
    }

    /**
     * The description part of the element's doc comment, or null.
     */
    static String getDocText(PsiDocCommentOwner owner) {
        PsiDocComment docComment = owner.getDocComment();
        if (docComment == null) {
            return null;
        }
        // Only the description is kept, without tags; a blank comment gives null rather than "".
        String text = Arrays.stream(docComment.getDescriptionElements()).map(PsiElement::getText)
                .collect(Collectors.joining()).trim();
        return StrUtil.isEmpty(text) ? null : text;
    }

    private static Property typeProperty(String type) {
        Property property = new Property();
        property.setType(type);
        return property;
    }

    /**
     * An object; without a class name and properties it stands for any object.
     */
    private static Property objectProperty(String fullClassName, String className) {
        Property property = typeProperty(DataTypes.OBJECT);
        property.setFullClassName(fullClassName);
        property.setClassName(className);
        return property;
    }

    private static Property arrayProperty(Property items, boolean uniqueItems) {
        Property property = typeProperty(DataTypes.ARRAY);
        // An array always has items, so callers can read getItems without a null check.
        property.setItems(items == null ? objectProperty(null, null) : items);
        if (uniqueItems) {
            property.setUniqueItems(true);
        }
        return property;
    }
}
