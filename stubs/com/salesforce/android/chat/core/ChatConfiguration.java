/* Stand-in for the Salesforce Chat SDK's ChatConfiguration (the SDK is not served): the org, button, deployment and pod of a chat, its user data and entities. */
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.model.ChatEntity;
import com.salesforce.android.chat.core.model.ChatUserData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatConfiguration {
    private final List<ChatUserData> chatUserData;

    private ChatConfiguration(List<ChatUserData> chatUserData) {
        this.chatUserData = chatUserData;
    }

    public List<ChatUserData> getChatUserData() {
        return chatUserData;
    }

    public static class Builder {
        private final List<String> ids;
        private final List<ChatUserData> chatUserData = new ArrayList<>();

        public Builder(String orgId, String buttonId, String deploymentId, String liveAgentPod) {
            ids = Arrays.asList(orgId, buttonId, deploymentId, liveAgentPod);
        }

        public Builder chatUserData(List<? extends ChatUserData> data) {
            chatUserData.addAll(data);
            return this;
        }

        /** Nothing here reads the entities. */
        public Builder chatEntities(ChatEntity... entities) {
            return this;
        }

        /** Refuses a missing or blank id. */
        public ChatConfiguration build() {
            for (String id : ids) {
                if (id == null || id.trim().isEmpty()) throw new IllegalArgumentException("A chat needs its org, button, deployment and pod ids");
            }
            return new ChatConfiguration(chatUserData);
        }
    }
}
