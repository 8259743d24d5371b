/*
 * Message-bus topic whose listeners receive refreshCloudProject calls published through TOPIC.
 */
package cn.obdara.common.topic;

import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface CloudProjectTopic {
    Topic<CloudProjectTopic> TOPIC = Topic.create("CloudProjectTopic", CloudProjectTopic.class);

    void refreshCloudProject();
}
