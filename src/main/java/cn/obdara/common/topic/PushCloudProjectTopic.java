/*
 * Message-bus topic that passes a project name and an id to each subscriber's
 * refreshPushCloudProject.
 */
package cn.obdara.common.topic;

import com.intellij.util.messages.Topic;

@FunctionalInterface
public interface PushCloudProjectTopic {
    Topic<PushCloudProjectTopic> TOPIC = Topic.create("PushCloudProjectTopic", PushCloudProjectTopic.class);

    void refreshPushCloudProject(String project_name,String id);
}
