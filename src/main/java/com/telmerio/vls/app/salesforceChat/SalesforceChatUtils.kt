package com.telmerio.vls.app.salesforceChat

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import bm.a_2
import com.telmerio.cyclocity.vls.core.utils.AndroidUtils
import com.telmerio.vls.bruxelles.R
import com.salesforce.android.chat.core.ChatConfiguration
import com.salesforce.android.chat.core.model.AvailabilityState
import com.salesforce.android.chat.core.model.ChatEntity
import com.salesforce.android.chat.core.model.ChatEntityField
import com.salesforce.android.chat.core.model.ChatUserData
import com.salesforce.android.chat.ui.model.PreChatTextInputField
import gk.f_2
import gk.g_2
import gk.h_2
import java.util.UUID

object SalesforceChatUtils {

    private var chatUIClient: g_2? = null

    /**
     * The callback casts the context to AppCompatActivity, so callers must pass an activity; any
     * other Context type fails with ClassCastException when the callback runs.
     */
    private fun configureChatUI(prefillUserData: Boolean, chatConfiguration: ChatConfiguration, context: Context) {
        val configuredChatUI = f_2.a(h_2.b_2().s(chatConfiguration).u(prefillUserData).t(false).r()) // default configuration with chatConfiguration as parameter
        val onCallback: (a_2<*>, g_2) -> Unit = { _, chatUI ->
            chatUI.b(context as AppCompatActivity)
            // Keep the client so that the chat can be ended later
            chatUIClient = chatUI
        }
        configuredChatUI.b(context).h(onCallback)
    }

    private fun createChatConfiguration(
        context: Context,
        org: String?,
        btn: String?,
        dep: String?,
        pod: String?,
        email: String?,
        technicalId: UUID?
    ): ChatConfiguration? {
        // An IllegalArgumentException from the builder becomes an alert dialog and a null return,
        // so the caller skips the availability request.
        try {
            val builder = ChatConfiguration.b_2(org, btn, dep, pod)

            /*
             * If user is connected, chatUserData and chatEntity are used to have email and technical id autofilled.
             */
            if (email != null && technicalId != null) {
                val (chatUserDataList, chatEntity) = createChatEntities(email, technicalId)
                builder.c(chatUserDataList).b(chatEntity)
            } else {
                // Setting prechat fields
                val preChatTextInputFieldList = createPreChatFields(context)
                builder.c(preChatTextInputFieldList)
            }

            return builder.a()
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
        val emailChatUserData = ChatUserData("Email", email, true)
        val technicalIdChatUserData = ChatUserData("AccountId", technicalId, true)
        val postChatEmailField = ChatEntityField.a_2()
            .h(true)
            .i(true)
            .g(true)
            .f("Email", emailChatUserData)

        val postChatTechnicalIdField = ChatEntityField.a_2()
            .h(true)
            .i(true)
            .g(true)
            .f("CustomerTechnicalID", technicalIdChatUserData)

        val chatEntity = ChatEntity.a_2()
            .i("Contact")
            .j(true)
            .g(postChatEmailField)
            .g(postChatTechnicalIdField)
            .h("Contact")

        // The entity fields reference these same ChatUserData instances, so the labels in the list
        // and in the entity stay in step.
        return Pair(listOf(emailChatUserData, technicalIdChatUserData), chatEntity)
    }

    private fun createPreChatFields(context: Context) : List<ChatUserData> {
        val firstNamePreChatField = context.getString(R.string.first_name)
        val preChatFirstName = PreChatTextInputField.a_2().m(true).l(firstNamePreChatField, firstNamePreChatField)

        val lastNamePreChatField = context.getString(R.string.last_name)
        val preChatLastName = PreChatTextInputField.a_2().m(true).l(lastNamePreChatField, lastNamePreChatField)

        return listOf(preChatFirstName, preChatLastName)
    }

    private fun isChatActive() : Boolean {
        // A chat session is already ongoing
        return oj.f_2.e()
    }

    /**
     * Does nothing without a context or a button id, or while a chat is active, so a second
     * session is never started on top of one.
     */
    fun checkAgentAvailabilityAndOpenChat(context: Context?, buttonId: String?, email: String?, technicalId: UUID?) {
        if (context != null) {
            if (buttonId != null && !isChatActive()) {
                val org: String = context.getString(R.string.salesforce_org_id)
                val dep: String = context.getString(R.string.salesforce_deployment_id)
                val pod: String = context.getString(R.string.salesforce_live_agent_pod)
                val chatConfiguration = createChatConfiguration(context, org, buttonId, dep, pod, email, technicalId)
                if (chatConfiguration != null) {
                    val availabilityRequest = oj.f_2.c(chatConfiguration).a()
                    val onAvailabilityCallback: (a_2<*>, AvailabilityState) -> Unit =
                        { _, availabilityState ->
                            when (availabilityState.a()) {
                                AvailabilityState.Status.AgentsAvailable -> {
                                    // Display chat UI if agents are available for the chat
                                    configureChatUI(
                                        prefillUserData = (email != null && technicalId != null),
                                        chatConfiguration = chatConfiguration,
                                        context = context
                                    )
                                }
                                else -> {
                                    // Any status other than AgentsAvailable, including unknown
                                    // ones, ends here.
                                    AndroidUtils.showAlertDialog(
                                        context,
                                        context.getString(R.string.report_problem_chat),
                                        context.getString(R.string.no_agent_available)
                                    )
                                }
                            }
                        }

                    availabilityRequest.h(onAvailabilityCallback)
                }
            }
        }
    }

    /**
     * Does nothing until a chat UI has been created.
     */
    fun endChat() {
        chatUIClient?.also { it.a() }
    }
}
