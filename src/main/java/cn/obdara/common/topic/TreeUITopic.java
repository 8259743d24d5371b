/*
 * Message-bus topic that hands a V8ApiNode to each subscriber's refreshTreeUI when a message is
 * published on TOPIC.
 */
package cn.obdara.common.topic;

import cn.obdara.common.component.tree.custom.V8ApiNode;

import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface TreeUITopic {
    Topic<TreeUITopic> TOPIC = Topic.create("TreeUITopic", TreeUITopic.class);

    void refreshTreeUI(V8ApiNode node);
}
