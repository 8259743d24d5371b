/*
 * Application-wide persisted settings holding user annotation mappings and a navigation-button
 * flag. Each mapping's key names a built-in annotation that the lookups recognise, and its value
 * is a user annotation to treat the same way. The lookup methods merge those values into the
 * built-in names or maps on each call, so edits apply at once.
 */
package cn.obdara.entity.storage;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.entity.enums.ParameterIn;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
@State(name = "ApiPostAnnotationMappingStorage", storages = @Storage("ApiPostAnnotationMappingStorage.xml"))
public class AnnotationMappingStorage implements PersistentStateComponent<AnnotationMappingStorage> {

    /**
     * Filtered by key and read by value in every lookup below.
     */
    private List<ParamMappingDTO> annoMappingList;

    private Boolean isShowNavigationButton;


    /**
     * Fills defaults for fields absent from the saved XML. It returns the service object itself,
     * since `getState` returns `this`.
     */
    public static AnnotationMappingStorage getInstance() {
        AnnotationMappingStorage settings;
        settings = ApplicationManager.getApplication().getService(AnnotationMappingStorage.class);

        if (settings.getAnnoMappingList() == null) {
            settings.setAnnoMappingList(new ArrayList<>());
        }
        if (settings.getIsShowNavigationButton() == null) {
            settings.setIsShowNavigationButton(true);
        }
        return settings.getState();
    }

    /**
     * Copies the given bean's fields into the shared instance rather than replacing it.
     */
    public static void storeInstance(@NotNull AnnotationMappingStorage state) {
        AnnotationMappingStorage instance = getInstance();
        instance.loadState(state);
    }

    @Override
    public @Nullable AnnotationMappingStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull AnnotationMappingStorage annotationMappingStorage) {
        XmlSerializerUtil.copyBean(annotationMappingStorage, this);
    }

    /**
     * For a mapping with key RestController and value `a.MyRest`, the result holds `a.MyRest` plus
     * both built-in names, which are always added.
     */
    public Set<String> getControllerAnno() {
        Set<String> annotationSet = getAnnoMappingList().stream()
                .filter(anno ->
                        anno.getKey().equals("org.springframework.stereotype.Controller") ||
                                anno.getKey().equals("org.springframework.web.bind.annotation.RestController"))
                .map(ParamMappingDTO::getValue)
                .collect(Collectors.toSet());
        annotationSet.add("org.springframework.stereotype.Controller");
        annotationSet.add("org.springframework.web.bind.annotation.RestController");
        return annotationSet;
    }

    /**
     * The built-in RequestMapping name is present even with no user mappings.
     */
    public Set<String> getRequestMappingAnno() {
        Set<String> annotationSet = getAnnoMappingList().stream()
                .filter(anno ->
                        anno.getKey().equals("org.springframework.web.bind.annotation.RequestMapping"))
                .map(ParamMappingDTO::getValue)
                .collect(Collectors.toSet());
        annotationSet.add("org.springframework.web.bind.annotation.RequestMapping");
        return annotationSet;
    }

    /**
     * Only entries whose key is already in the built-in map survive. A value V whose key maps to
     * method M is added as V→M, and duplicate values keep the later entry.
     */
    public Map<String, HttpMethod> getRequestMappingMap() {
        Map<String, HttpMethod> map = HttpMethod.getMap();
        Map<String, HttpMethod> annoMap = getAnnoMappingList().stream()
                .filter(anno -> map.containsKey(anno.getKey()))
                .collect(Collectors.toMap(ParamMappingDTO::getValue, anno -> map.get(anno.getKey()), (first, later) -> later));
        // User mappings overwrite a built-in entry with the same annotation name, and a later user
        // entry an earlier one with the same value.
        map.putAll(annoMap);
        return map;
    }

    /**
     * Same merge as `getRequestMappingMap`, but yielding where a parameter is read from.
     */
    public Map<String, ParameterIn> getRequestParameterMap() {
        Map<String, ParameterIn> map = ParameterIn.getMap();
        Map<String, ParameterIn> annoMap = getAnnoMappingList().stream()
                .filter(anno -> map.containsKey(anno.getKey()))
                .collect(Collectors.toMap(ParamMappingDTO::getValue, anno -> map.get(anno.getKey()), (first, later) -> later));
        map.putAll(annoMap);
        return map;
    }

}
