/*
 * Opens a Salesforce live chat only after checking that an agent can take it.
 * checkAgentAvailabilityAndOpenChat builds a ChatConfiguration from string resources and the
 * caller's button id, asks ChatCore for agent availability, and on AgentsAvailable passes the same
 * configuration to configureChatUI, which creates a ChatUIClient asynchronously and starts the
 * session. The configuration carries either the user's email and technical id with a Contact
 * entity, or required first and last name pre-chat fields. The created client is kept in the
 * object's one mutable field so endChat can close that session later.
 */
package com.telmerio.vls.app.salesforceChat

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.salesforce.android.service.common.utilities.control.Async
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.bruxelles.R
import com.salesforce.android.chat.core.ChatConfiguration
import com.salesforce.android.chat.core.ChatCore
import com.salesforce.android.chat.core.model.AvailabilityState
import com.salesforce.android.chat.core.model.ChatEntity
import com.salesforce.android.chat.core.model.ChatEntityField
import com.salesforce.android.chat.core.model.ChatUserData
import com.salesforce.android.chat.ui.model.PreChatTextInputField
import com.salesforce.android.chat.ui.ChatUI
import com.salesforce.android.chat.ui.ChatUIClient
import com.salesforce.android.chat.ui.ChatUIConfiguration
import java.util.UUID

object SalesforceChatUtils {

    /**
     * Written only by the createClient callback, so it stays null until a chat UI client has been
     * delivered, and then holds the latest one.
     */
    private var chatUIClient: ChatUIClient? = null

    private fun configureChatUI(prefillUserData: Boolean, chatConfiguration: ChatConfiguration, context: Context) {
        // Passing prefillUserData to disablePreChatView skips the pre-chat form when the
        // configuration already carries email and id, and shows the name fields otherwise.
        val configuredChatUI = ChatUI.configure(ChatUIConfiguration.Builder().chatConfiguration(chatConfiguration).disablePreChatView(prefillUserData).defaultToMinimized(false).build()) // default configuration with chatConfiguration as parameter
        // Runs when createClient delivers the client, after configureChatUI has returned; the
        // context must be an AppCompatActivity, since it is cast for startChatSession.
        val onCallback: (Async<*>, ChatUIClient) -> Unit = { _, chatUI ->
            chatUI.startChatSession(context as AppCompatActivity)
            // Keep the client so that the chat can be ended later
            chatUIClient = chatUI
        }
        configuredChatUI.createClient(context).onResult(onCallback)
    }

    /**
     * Returns null after showing a generic failure dialog when IllegalArgumentException is thrown;
     * other exceptions propagate. If either email or technicalId is null, the name pre-chat fields
     * are used instead of prefilled data.
     */
    private fun createChatConfiguration(
        context: Context,
        org: String?,
        btn: String?,
        dep: String?,
        pod: String?,
        email: String?,
        technicalId: UUID?
    ): ChatConfiguration? {
        try {
            val builder = ChatConfiguration.Builder(org, btn, dep, pod)

            /*
             * If user is connected, chatUserData and chatEntity are used to have email and technical id autofilled.
             */
            if (email != null && technicalId != null) {
                val (chatUserDataList, chatEntity) = createChatEntities(email, technicalId)
                builder.chatUserData(chatUserDataList).chatEntities(chatEntity)
            } else {
                // Setting prechat fields
                val preChatTextInputFieldList = createPreChatFields(context)
                builder.chatUserData(preChatTextInputFieldList)
            }

            // build() sits inside the try, so an IllegalArgumentException from it also ends in the
            // dialog and the null result.
            return builder.build()
        } catch (iae: IllegalArgumentException) {
            AndroidUtils.showAlertDialog(
                context,
                context.getString(R.string.connect_account_fail_title),
                context.getString(R.string.accounts_exception_generic)
            )
        }

        return null
    }

    /**
     * Create prefilled chat entity with email and technical ID
     */
    private fun createChatEntities(email: String, technicalId: UUID) : Pair<List<ChatUserData>, ChatEntity> {
        // The same ChatUserData objects are returned for chatUserData and bound to the entity
        // fields below, so each field reads the value its user data carries.
        val emailChatUserData = ChatUserData("Email", email, true)
        val technicalIdChatUserData = ChatUserData("AccountId", technicalId, true)
        val postChatEmailField = ChatEntityField.Builder()
            .doFind(true)
            .isExactMatch(true)
            .doCreate(true)
            .build("Email", emailChatUserData)

        val postChatTechnicalIdField = ChatEntityField.Builder()
            .doFind(true)
            .isExactMatch(true)
            .doCreate(true)
            .build("CustomerTechnicalID", technicalIdChatUserData)

        val chatEntity = ChatEntity.Builder()
            .linkToTranscriptField("Contact")
            .showOnCreate(true)
            .addChatEntityField(postChatEmailField)
            .addChatEntityField(postChatTechnicalIdField)
            .build("Contact")

        return Pair(listOf(emailChatUserData, technicalIdChatUserData), chatEntity)
    }

    private fun createPreChatFields(context: Context) : List<ChatUserData> {
        val firstNamePreChatField = context.getString(R.string.first_name)
        // The localized label is passed as both build arguments, and both name fields are marked
        // required.
        val preChatFirstName = PreChatTextInputField.Builder().required(true).build(firstNamePreChatField, firstNamePreChatField)

        val lastNamePreChatField = context.getString(R.string.last_name)
        val preChatLastName = PreChatTextInputField.Builder().required(true).build(lastNamePreChatField, lastNamePreChatField)

        return listOf(preChatFirstName, preChatLastName)
    }

    private fun isChatActive() : Boolean {
        // A chat session is already ongoing
        return ChatCore.isChatSessionActive()
    }

    /**
     * Does nothing when context or buttonId is null or a chat session is already active. Org,
     * deployment and pod ids come from string resources; only the button id comes from the caller.
     */
    fun checkAgentAvailabilityAndOpenChat(context: Context?, buttonId: String?, email: String?, technicalId: UUID?) {
        if (context != null) {
            if (buttonId != null && !isChatActive()) {
                val org: String = context.getString(R.string.salesforce_org_id)
                val dep: String = context.getString(R.string.salesforce_deployment_id)
                val pod: String = context.getString(R.string.salesforce_live_agent_pod)
                val chatConfiguration = createChatConfiguration(context, org, buttonId, dep, pod, email, technicalId)
                if (chatConfiguration != null) {
                    // check() answers asynchronously; the result arrives in the callback
                    // registered below.
                    val availabilityRequest = ChatCore.configureAgentAvailability(chatConfiguration).check()
                    val onAvailabilityCallback: (Async<*>, AvailabilityState) -> Unit =
                        { _, availabilityState ->
                            when (availabilityState.status) {
                                // prefillUserData repeats the test createChatConfiguration used,
                                // so the pre-chat view is disabled exactly when no name fields
                                // were configured.
                                AvailabilityState.Status.AgentsAvailable -> {
                                    // Display chat UI if agents are available for the chat
                                    configureChatUI(
                                        prefillUserData = (email != null && technicalId != null),
                                        chatConfiguration = chatConfiguration,
                                        context = context
                                    )
                                }
                                else -> {
                                    // Every status other than AgentsAvailable leads to the
                                    // no-agent dialog.
                                    AndroidUtils.showAlertDialog(
                                        context,
                                        context.getString(R.string.report_problem_chat),
                                        context.getString(R.string.no_agent_available)
                                    )
                                }
                            }
                        }

                    availabilityRequest.onResult(onAvailabilityCallback)
                }
            }
        }
    }

    /**
     * Ends the session of the last client created; does nothing when none exists yet.
     */
    fun endChat() {
        chatUIClient?.also { it.endChatSession() }
    }
}
