/*
 * Contract for removing a device by its UUID, finished as a Completable.
 */
package device

import io.reactivex.Completable
import java.util.UUID

/**
 * Removes this device from the signed-in account.
 */
interface UnregisterDevice {
    fun execute(deviceId: UUID): Completable
}
