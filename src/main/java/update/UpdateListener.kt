/*
 * Callbacks for a version check with dialog and toast flags, for periodic updates with a period
 * and delay, and for refresh.
 */
package update

/**
 * Receives the app's update events: the version check, periodic updates and refresh requests.
 */
interface UpdateListener {
    fun checkVersion(versionCode: Int, showDialog: Boolean, showToast: Boolean)

    fun onPeriodicUpdate(period: Long, delay: Long)

    fun onRefresh()
}
