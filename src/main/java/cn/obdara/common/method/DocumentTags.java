/*
 * Holds tag-name string constants, each with its purpose noted, so callers share one spelling of
 * each tag.
 */
package cn.obdara.common.method;

/**
 * Category maps to the text menu, not category. Description and DescriptionYapiUpload differ only
 * in the capital D, so they do not match each other in a case-sensitive comparison.
 */
public interface DocumentTags {
    /**
     * 类所属分类
     */
    String Category = "menu";

    /**
     * 类所属模型
     */
    String Module = "module";

    /**
     * 类描述
     */
    String Description = "description";

    /**
     * 导入yapi用的类描述
     */
    String DescriptionYapiUpload = "Description";

    /**
     * 标注过时
     */
    String Deprecated = "deprecated";

    /**
     * 参数描述
     */
    String Param = "param";

    /**
     * 模拟
     */
    String Mock = "mock";

    /**
     * 忽略
     */
    String Ignore = "ignore";

    /**
     * 参考地址
     */
    String See = "see";

    /**
     * 参考地址
     */
    String Link = "link";

    /**
     * 标签
     */
    String Tags = "tags";
}
