/*
 * Message-bus topic whose display name, unlike the others here, does not match its interface name;
 * subscribers implement refresh.
 */
package cn.obdara.common.topic;

import com.intellij.util.messages.Topic;

/**
 *  刷新service tree
 */
public interface RefreshServiceTreeTopic {
    Topic<RefreshServiceTreeTopic> TOPIC = Topic.create("RestTopic.Refresh-ServiceTreeTopic", RefreshServiceTreeTopic.class);

    void refresh();
}
