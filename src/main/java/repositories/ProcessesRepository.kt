/*
 * Passes the account id, process id and process body to VlsApi.createProcess unchanged and returns
 * the API's result as it comes.
 */
package repositories

import com.telmerio.cyclocity.vls.core.domain.model.processes.Process
import com.telmerio.cyclocity.vls.data.source.remote.retrofit.VlsApi
import java.util.UUID
import javax.inject.Inject

class ProcessesRepository @Inject constructor(private val api: VlsApi) {
    /** Runs the back end's process [processId] on the account. */
    fun createProcess(accountId: UUID, processId: Long, process: Process) = api.createProcess(accountId, processId, process)
}
