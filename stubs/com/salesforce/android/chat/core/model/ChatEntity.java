/* Stand-in for the Salesforce Chat SDK's ChatEntity (the SDK is not served): a record of a type, linked to the chat's transcript. */
package com.salesforce.android.chat.core.model;

import java.util.ArrayList;
import java.util.List;

public class ChatEntity {
    private String objectType, transcriptField;
    private boolean showOnCreate;
    private final List<ChatEntityField> fields = new ArrayList<>();

    public static class Builder {
        private final ChatEntity entity = new ChatEntity();

        public Builder linkToTranscriptField(String field) {
            entity.transcriptField = field;
            return this;
        }

        public Builder showOnCreate(boolean value) {
            entity.showOnCreate = value;
            return this;
        }

        public Builder addChatEntityField(ChatEntityField field) {
            entity.fields.add(field);
            return this;
        }

        public ChatEntity build(String objectType) {
            entity.objectType = objectType;
            return entity;
        }
    }
}
