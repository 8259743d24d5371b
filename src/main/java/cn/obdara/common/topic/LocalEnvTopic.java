/*
 * Message-bus topic that delivers each refreshLocalEnv call published on TOPIC to every
 * subscriber.
 */
package cn.obdara.common.topic;

import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface LocalEnvTopic {
    Topic<LocalEnvTopic> TOPIC = Topic.create("LocalEnvTopic", LocalEnvTopic.class);

    void refreshLocalEnv();
}
