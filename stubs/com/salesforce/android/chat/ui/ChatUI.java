/* Stand-in for the Salesforce Chat SDK's ChatUI (the SDK is not served): hands out chat clients of one configuration. */
package com.salesforce.android.chat.ui;

import android.content.Context;
import com.salesforce.android.service.common.utilities.control.Async;

public class ChatUI {
    private final ChatUIConfiguration configuration;

    private ChatUI(ChatUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public static ChatUI configure(ChatUIConfiguration configuration) {
        return new ChatUI(configuration);
    }

    public Async<ChatUIClient> createClient(Context context) {
        // The context is unused, and the client is ready at once.
        return new Async<>(new ChatUIClient(configuration));
    }
}
