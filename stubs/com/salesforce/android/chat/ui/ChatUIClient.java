/* Stand-in for the Salesforce Chat SDK's ChatUIClient (the SDK is not served): starts and ends the chat session; no chat window is drawn. */
package com.salesforce.android.chat.ui;

import androidx.fragment.app.FragmentActivity;
import com.salesforce.android.chat.core.ChatCore;

public class ChatUIClient {
    private final ChatUIConfiguration configuration;

    ChatUIClient(ChatUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public void startChatSession(FragmentActivity activity) {
        ChatCore.setSession(configuration);
    }

    public void endChatSession() {
        ChatCore.setSession(null);
    }
}
