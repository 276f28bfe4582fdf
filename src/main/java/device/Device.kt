package device

/**
 * This installation of the app, as the back end knows it: [id] is kept across starts.
 */
class Device(var id: String? = null)
