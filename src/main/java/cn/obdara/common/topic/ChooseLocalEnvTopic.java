/*
 * Message-bus topic whose subscribers implement refreshUrl and are called when a message is
 * published on TOPIC.
 */
package cn.obdara.common.topic;

import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface ChooseLocalEnvTopic {
    Topic<ChooseLocalEnvTopic> TOPIC = Topic.create("ChooseLocalEnvTopic", ChooseLocalEnvTopic.class);

    void refreshUrl();
}
