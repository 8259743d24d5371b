/*
 * Writes a few Java sources into a temporary project and opens it. Node has a self reference,
 * collections, a map, an array, a generic Box, an enum and wrapper types; alongside it are a Box,
 * Mid and IntBox generic chain and a Page class in the mybatis-plus pagination package. @BeforeAll
 * parses Node once into the shared node tree, which most tests then inspect. Other tests call a
 * fresh KernelParser from parser() or pass the tree to PropertyToSchemaUtil. Classes written with
 * source() are looked up as "t.Name".
 */
package cn.obdara.utils.parser;

import cn.obdara.UiTestSupport;
import cn.obdara.entity.ConversionResult;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.Property;
import cn.obdara.entity.Value;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.utils.PropertyToSchemaUtil;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.util.PsiTypesUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Ide;

import static cn.obdara.UiTestSupport.findClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The branches of KernelParser on a small project written for them. */
class KernelParserTest {

    @TempDir
    static Path dir;
    static Project project;
    static Property node;

    @BeforeAll
    static void open() throws Exception {
        // ID is static and request is an HttpServletRequest; the field-order assertion shows that
        // neither becomes a property.
        source("Node", """
                import java.util.*;
                import javax.servlet.http.HttpServletRequest;
                import org.springframework.http.ResponseEntity;
                import com.baomidou.mybatisplus.core.metadata.IPage;
                /** A node of a tree */
                public class Node {
                    private static final long ID = 1L;
                    private String name;
                    private Node parent;
                    private List<Node> children;
                    private Set<String> tags;
                    private Map<String, Long> scores;
                    private int[] numbers;
                    private Box<List<Color>> box;
                    private Color color;
                    private ResponseEntity<Boolean> wrapped;
                    private HttpServletRequest request;
                    private IPage<Color> page;
                }""");
        source("Box", "public class Box<T> { private T content; }");
        source("Mid", "public class Mid<E> extends Box<E> { }");
        source("IntBox", "public class IntBox extends Mid<Integer> { }");
        source("Color", "public enum Color { /** red */ RED, GREEN }");
        // Page needs a folder matching its package declaration, so it is written by hand here
        // rather than through source().
        Files.createDirectories(dir.resolve("src/main/java/com/baomidou/mybatisplus/extension/plugins/pagination"));
        Files.writeString(dir.resolve("src/main/java/com/baomidou/mybatisplus/extension/plugins/pagination/Page.java"),
                "package com.baomidou.mybatisplus.extension.plugins.pagination;\n"
                        + "public class Page<T> { private java.util.List<T> records; private long total; }");
        // The property is set before the project opens, and points the config at a folder inside
        // the temporary directory.
        System.setProperty("standin.config", dir.resolve("config").toString());
        project = Ide.openProject(dir.toFile());
        // Parsed once and shared; the tests only read this tree.
        node = parser().parse(PsiTypesUtil.getClassType(find("t.Node")));
    }

    @Test
    void selfReferenceStopsAtTheRepeatedClass() {
        Property parent = node.getProperties().get("parent");
        assertEquals("t.Node", parent.getFullClassName());
        // The repeated class keeps its name but gets no properties, which is what ends the
        // recursion.
        assertNull(parent.getProperties());
        assertNull(node.getProperties().get("children").getItems().getProperties());
        // a conversion that ends early must not leave the caller's models for the next one
        Property bare = new Property();
        bare.setType("object");
        PropertyToSchemaUtil.convertToSchemas(bare, Map.of("old.Known", new ModelUpload.Model()));
        ConversionResult result = PropertyToSchemaUtil.convertToSchemas(node, new HashMap<>());
        // The page field is an IPage<Color>, yet the expected model key is Page<Color>. Box keeps
        // its full type argument in its key.
        assertEquals(Set.of("t.Node", "t.Box<java.util.List<t.Color>>", "com.baomidou.mybatisplus.extension.plugins.pagination.Page<t.Color>"),
                result.getModelMap().keySet());
        // The class's Javadoc text becomes the schema description.
        assertEquals("A node of a tree", result.getModelMap().get("t.Node").getSchema().getStr("description"));
    }

    @Test
    void genericsAreResolvedThroughArgumentsAndSuperclasses() {
        // T in Box resolves to List<Color>, so content is an array whose items are the enum.
        Property content = node.getProperties().get("box").getProperties().get("content");
        assertEquals("array", content.getType());
        assertEquals("enum", content.getItems().getType());
        // IntBox extends Mid<Integer>, Mid<E> extends Box<E>: the inherited field takes Integer
        assertEquals("integer", parser().parse(PsiTypesUtil.getClassType(find("t.IntBox"))).getProperties().get("content").getType());
        // With no type argument, T stays unresolved and is parsed as a plain object.
        assertEquals("object", parser().parse(find("t.Box").getFields()[0].getType()).getType());
    }

    @Test
    void enumsGiveTheirConstants() {
        Property color = node.getProperties().get("color");
        assertEquals("enum", color.getType());
        assertEquals(List.of("RED", "GREEN"), color.getValues().stream().map(Value::getValue).toList());
        // The Javadoc on the RED constant becomes that value's description.
        assertEquals("red", color.getValues().get(0).getDescription());
    }

    @Test
    void collectionsMapsFiltersAndMappings() {
        Map<String, Property> fields = node.getProperties();
        // Declaration order is kept. The static ID and the HttpServletRequest field are left out,
        // so ten of the twelve fields remain.
        assertEquals(List.of("name", "parent", "children", "tags", "scores", "numbers", "box", "color", "wrapped", "page"),
                List.copyOf(fields.keySet()));
        // A Set gives uniqueItems; an int[] gives integer items; ResponseEntity<Boolean> is
        // unwrapped to its argument; page reaches Color through records.
        assertTrue(fields.get("tags").getUniqueItems());
        assertEquals("integer", fields.get("numbers").getItems().getType());
        assertEquals("boolean", fields.get("wrapped").getType());
        assertEquals("enum", fields.get("page").getProperties().get("records").getItems().getType());
    }

    private static KernelParser parser() {
        // A new parser is built for each call, passing null as its second argument.
        return new KernelParser(project, null, UploadStorage.getInstance(project));
    }

    private static PsiClass find(String name) {
        return findClass(project, name);
    }

    private static void source(String name, String text) throws Exception {
        UiTestSupport.source(dir, name, text);
    }
}
