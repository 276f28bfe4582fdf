/* Stand-in for the Salesforce Chat SDK's ChatEntityField (the SDK is not served): a record field found or created from user data; nothing here reads it. */
package com.salesforce.android.chat.core.model;

public class ChatEntityField {

    public static class Builder {
        public Builder doFind(boolean value) {
            return this;
        }

        public Builder isExactMatch(boolean value) {
            return this;
        }

        public Builder doCreate(boolean value) {
            return this;
        }

        public ChatEntityField build(String fieldName, ChatUserData chatUserData) {
            return new ChatEntityField();
        }
    }
}
