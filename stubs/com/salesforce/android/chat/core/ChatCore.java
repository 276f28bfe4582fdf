/*
 * Stand-in for the Salesforce Chat SDK's ChatCore (the SDK is not served) and for the Live Agent
 * service behind it: no agent is online unless a caller puts one online; a started session stays
 * active until it is ended.
 */
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.model.AvailabilityState;
import com.salesforce.android.chat.ui.ChatUIConfiguration;
import com.salesforce.android.service.common.utilities.control.Async;

public final class ChatCore {
    private static boolean agentsOnline;
    private static ChatUIConfiguration session;

    private ChatCore() {
    }

    public static void setAgentsOnline(boolean online) {
        agentsOnline = online;
    }

    public static boolean isChatSessionActive() {
        return session != null;
    }

    /** The configuration of the active session, null without one. */
    public static ChatUIConfiguration getSession() {
        return session;
    }

    public static void setSession(ChatUIConfiguration configuration) {
        session = configuration;
    }

    public static AgentAvailabilityClient configureAgentAvailability(ChatConfiguration configuration) {
        // The configuration is ignored: availability depends only on agentsOnline, not on the org
        // or button the real client asks about.
        return new AgentAvailabilityClient();
    }

    public static class AgentAvailabilityClient {
        public Async<AvailabilityState> check() {
            return new Async<>(new AvailabilityState(agentsOnline
                    ? AvailabilityState.Status.AgentsAvailable : AvailabilityState.Status.NoAgentsAvailable));
        }
    }
}
