/* Stand-in for the Salesforce Chat SDK's PreChatTextInputField (the SDK is not served): a text the user fills in before the chat. */
package com.salesforce.android.chat.ui.model;

import com.salesforce.android.chat.core.model.ChatUserData;

public class PreChatTextInputField extends ChatUserData {
    private final String displayLabel;
    private final boolean required;

    private PreChatTextInputField(String agentLabel, String displayLabel, boolean required) {
        // The value stays null: no pre-chat form is shown to fill it.
        super(agentLabel, null, true);
        this.displayLabel = displayLabel;
        this.required = required;
    }

    public static class Builder {
        private boolean required;

        public Builder required(boolean value) {
            required = value;
            return this;
        }

        public PreChatTextInputField build(String agentLabel, String displayLabel) {
            return new PreChatTextInputField(agentLabel, displayLabel, required);
        }
    }
}
