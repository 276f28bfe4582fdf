package accountpatch

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A change of the account's opt-ins: only the ones set are sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class AccountPatch(
    @get:JsonProperty("isOptinSystemNotification") val isOptinSystemNotification: Boolean? = null,
    @get:JsonProperty("partnerNewsletter") val partnerNewsletter: Boolean? = null
)
