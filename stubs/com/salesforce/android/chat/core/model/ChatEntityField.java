/* Stand-in for the Salesforce Chat SDK's ChatEntityField (the SDK is not served): a record field found or created from user data. */
package com.salesforce.android.chat.core.model;

public class ChatEntityField {
    private String fieldName;
    private ChatUserData chatUserData;
    private boolean doFind, isExactMatch, doCreate;

    public static class Builder {
        private final ChatEntityField field = new ChatEntityField();

        public Builder doFind(boolean value) {
            field.doFind = value;
            return this;
        }

        public Builder isExactMatch(boolean value) {
            field.isExactMatch = value;
            return this;
        }

        public Builder doCreate(boolean value) {
            field.doCreate = value;
            return this;
        }

        public ChatEntityField build(String fieldName, ChatUserData chatUserData) {
            field.fieldName = fieldName;
            field.chatUserData = chatUserData;
            return field;
        }
    }
}
