/*
 * Message-bus topic whose subscribers run action when a message is published on TOPIC.
 */
package cn.obdara.common.topic;

import com.intellij.util.messages.Topic;

public interface LoginTopic {
    Topic<LoginTopic> TOPIC = Topic.create("LoginTopic", LoginTopic.class);

    void action();
}
