/* Stand-in for the Salesforce Chat SDK's ChatEntity (the SDK is not served): a record of a type, linked to the chat's transcript; nothing here reads it. */
package com.salesforce.android.chat.core.model;

public class ChatEntity {

    public static class Builder {
        public Builder linkToTranscriptField(String field) {
            return this;
        }

        public Builder showOnCreate(boolean value) {
            return this;
        }

        public Builder addChatEntityField(ChatEntityField field) {
            return this;
        }

        public ChatEntity build(String objectType) {
            return new ChatEntity();
        }
    }
}
