/*
 * Reads the Cargoroo connection settings from Android string resources once, at construction, and
 * exposes them through CargorooConfigProvider.
 */
package app.di

import android.content.Context

import configuration.CargorooConfigProvider

import javax.inject.Inject

class CargorooConfig @Inject constructor(context: Context) : CargorooConfigProvider {
    override var uri: String = ""
    override var url: String = ""
    override var clientId: String = ""
    override var clientSecret: String = ""
    override var apiName: String = ""
    override var apiVersion: String = ""
    override var maasId: String = ""

    init {
        uri = context.getString(R.string.cargoroo_uri)
        // url is derived only here. A fixed path is appended to uri with no separator inserted,
        // and a later assignment to uri does not update url.
        url = uri + "tomp/v1/"
        clientId = context.getString(R.string.cargoroo_clientid)
        clientSecret = context.getString(R.string.cargoroo_clientsecret)
        apiName = context.getString(R.string.cargoroo_api)
        apiVersion = context.getString(R.string.cargoroo_apiversion)
        maasId = context.getString(R.string.cargoroo_maasid)
    }
}
