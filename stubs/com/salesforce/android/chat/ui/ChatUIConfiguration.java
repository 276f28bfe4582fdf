/* Stand-in for the Salesforce Chat SDK's ChatUIConfiguration (the SDK is not served). */
package com.salesforce.android.chat.ui;

import com.salesforce.android.chat.core.ChatConfiguration;

public class ChatUIConfiguration {
    private ChatConfiguration chatConfiguration;
    private boolean preChatViewDisabled;

    public ChatConfiguration getChatConfiguration() {
        return chatConfiguration;
    }

    public boolean isPreChatViewDisabled() {
        return preChatViewDisabled;
    }

    public static class Builder {
        private final ChatUIConfiguration configuration = new ChatUIConfiguration();

        public Builder chatConfiguration(ChatConfiguration chatConfiguration) {
            configuration.chatConfiguration = chatConfiguration;
            return this;
        }

        public Builder disablePreChatView(boolean disabled) {
            configuration.preChatViewDisabled = disabled;
            return this;
        }

        public Builder defaultToMinimized(boolean value) {
            // Ignored: there is no chat window to start minimized.
            return this;
        }

        public ChatUIConfiguration build() {
            return configuration;
        }
    }
}
