/*
 * Gives every screen one shared set of typed accessors over Intent and Bundle extras. Each setter
 * writes a value under a fixed string key, and the matching getter or isX reads it back with a
 * cast. A setter and its reader must use the same literal key, so renaming one side silently
 * breaks the pair. Serializable values are stored whole, and each reader's cast decides whether an
 * absent value gives null or throws. A few helpers start screens or drive a NavController instead.
 */
package app.intent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavController
import com.google.android.gms.maps.model.CameraPosition
import com.telmerio.cyclocity.vls.core.domain.model.Error
import com.telmerio.cyclocity.vls.core.domain.model.map.Location
import com.telmerio.cyclocity.vls.core.domain.model.offers.Badge
import com.telmerio.cyclocity.vls.core.domain.model.offers.Grouping
import com.telmerio.cyclocity.vls.core.domain.model.offers.Offer
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataPark
import com.telmerio.cyclocity.vls.core.domain.model.opendata.OpenDataStation
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.PeriodItem
import com.telmerio.cyclocity.vls.core.domain.model.subscriptions.Subscription
import com.telmerio.cyclocity.vls.core.domain.model.trip.Trip
import com.telmerio.cyclocity.vls.domain.messages.model.notification.NotificationType
import com.telmerio.cyclocity.vls.domain.model.Order
import com.telmerio.cyclocity.vls.domain.model.documents.Attachment
import com.telmerio.cyclocity.vls.domain.model.email.SendMailData
import com.telmerio.cyclocity.vls.domain.model.invoices.Transaction
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.cyclocity.vls.domain.model.park.Park
import com.telmerio.cyclocity.vls.domain.model.shops.Shop
import com.telmerio.vls.app.map.model.MapEvent
import com.telmerio.vls.app.map.model.MapItem
import com.telmerio.vls.app.navigation.NavigationActivity
import java.io.Serializable

/**
 * Each entry becomes a String extra under its own key. A key already on the intent is overwritten,
 * and an empty map leaves the intent unchanged.
 */
fun Intent.putExtras(map: Map<String, String>) {
    for ((key, value) in map) {
        // Each value goes in as a String extra, so readers must use getStringExtra, not a typed
        // getter.
        putExtra(key, value)
    }
}

fun Intent.getTrip(): Trip? {
    // A nullable cast, so a missing EXTRA_TRIP gives null; setTrip writes this key.
    return this.getSerializableExtra("EXTRA_TRIP") as Trip?
}

/**
 * "USER_LOCATION" is the key written by setLocation. It differs from "EXTRA_USER_LOCATION", used
 * by setUserLocation and getUserLocation, so the two pairs never read each other's value.
 */
fun Intent.getLocation(): Location? {
    return this.getSerializableExtra("USER_LOCATION") as Location?
}


/**
 * Boolean readers return false when the extra was never set, so "not set" and "set to false" look
 * the same.
 */
fun Intent.hasValidBatterySubscription(): Boolean {
    // Written by setHasValidBatterySubscription.
    return getBooleanExtra("EXTRA_HAS_VALID_BATTERY_SUBSCRIPTION", false)
}

fun Intent.isShowAccountProfile(): Boolean {
    return getBooleanExtra("EXTRA_SHOW_ACCOUNT_PROFILE", false)
}

fun Intent.isShowMyLocation(): Boolean {
    return this.getBooleanExtra("EXTRA_SHOW_MY_LOCATION", false)
}

fun Intent.isShowOffers(): Boolean {
    return getBooleanExtra("EXTRA_SHOW_OFFERS", false)
}

/**
 * putExtra returns the same Intent, so these infix setters chain, e.g. intent setContract c
 * setEmail e.
 */
infix fun Intent.setBadge(badge: Badge?): Intent = putExtra("EXTRA_BADGE", badge)

/**
 * CameraPosition is a Parcelable, so putExtra takes the Parcelable overload here.
 */
infix fun Intent.setCameraPosition(position: CameraPosition?): Intent = putExtra("STATE_CAMERA_POSITION", position)

/**
 * This shares its key with setComeFromSelfcare and has the same effect as
 * setComeFromSelfcare(true).
 */
fun Intent.markComeFromSelfcare(): Intent = putExtra("EXTRA_COME_FROM_SELFCARE", true)


infix fun Intent.setComeFromSelfcare(comeFromSelfcare: Boolean): Intent = putExtra("EXTRA_COME_FROM_SELFCARE", comeFromSelfcare)

infix fun Intent.setContract(contract: String?): Intent = putExtra("EXTRA_CONTRACT", contract)

/**
 * Read back by getDefectCode, which returns null when this never ran.
 */
infix fun Intent.setDefectCode(defectCode: String): Intent = putExtra("EXTRA_DEFECT_CODE", defectCode)

infix fun Intent.setEmail(email: String?): Intent = putExtra("EXTRA_EMAIL", email)

/**
 * Read back by getError, which casts without a null check.
 */
infix fun Intent.setError(error: Error): Intent = putExtra("ERROR", error)

infix fun Intent.setGpsStringId(id: Int): Intent = putExtra("GPS_STRING_ID", id)

/**
 * Read back by getGroupOffers, whose nullable cast tolerates a missing value.
 */
infix fun Intent.setGroupOffers(grouping: Grouping): Intent = putExtra("EXTRA_GROUP_OFFERS", grouping)

infix fun Intent.setHasValidBatterySubscription(hasValidBatterySubscription: Boolean): Intent = putExtra("EXTRA_HAS_VALID_BATTERY_SUBSCRIPTION", hasValidBatterySubscription)

/**
 * getItineraryArrivalItem hard-casts this key, so it must be set before that reader runs.
 */
infix fun Intent.setItineraryArrivalItem(item: MapItem): Intent = putExtra("EXTRA_ITINERARY_ARRIVAL_ITEM", item)

/**
 * getItineraryDepartureItem hard-casts this key, so it must be set before that reader runs.
 */
infix fun Intent.setItineraryDepartureItem(item: MapItem): Intent = putExtra("EXTRA_ITINERARY_DEPARTURE_ITEM", item)

/**
 * Unlike the arrival and departure readers, getItineraryItem returns null when this is missing.
 */
infix fun Intent.setItineraryItem(item: MapItem): Intent = putExtra("EXTRA_ITINERARY_ITEM", item)

/**
 * Read from an intent by Intent.getMapEvent and from a Bundle by Bundle.getMapEvent, both under
 * this key.
 */
infix fun Intent.setMapEvent(event: MapEvent): Intent = putExtra("EXTRA_MAP_EVENT", event)

/**
 * Accepts any Serializable, and getMapOriginItem returns it untyped.
 */
infix fun Intent.setMapOriginItem(item: Serializable): Intent = putExtra("EXTRA_MAP_ORIGIN_ITEM", item)

infix fun Intent.setUserLocation(myLocation: Location?): Intent = putExtra("EXTRA_USER_LOCATION", myLocation)

/**
 * Set by AuthNavigator.navigateTo and by Context.navigateTo below.
 */
infix fun Intent.setSelectedNavigationItem(destination: Int): Intent =
    putExtra("EXTRA_SELECTED_NAVIGATION_ITEM", destination)

/**
 * Starts the home on the tab whose menu id is [id].
 */
fun Context.navigateTo(id: Int) =
    startActivity(Intent(this, NavigationActivity::class.java).setSelectedNavigationItem(id))

/**
 * Read back by getNews with a nullable cast.
 */
infix fun Intent.setNews(news: News): Intent = putExtra("EXTRA_NEWS", news)

/** Tells the screen that started this one that it succeeded. */
fun Activity.setResultOk() = setResult(Activity.RESULT_OK)

/**
 * Reads the key written by both markComeFromSelfcare and setComeFromSelfcare, and is false when
 * neither ran.
 */
fun Intent.isComeFromSelfcare() = getBooleanExtra("EXTRA_COME_FROM_SELFCARE", false)

/**
 * This key is the bare "type", not an "EXTRA_" name, so any other extra stored as "type" on the
 * same intent replaces it.
 */
infix fun Intent.setNotificationType(type: NotificationType): Intent = putExtra("type", type)

/**
 * Null when setContract never ran or ran with null.
 */
fun Intent.getContract() = getStringExtra("EXTRA_CONTRACT")

infix fun Intent.setOffer(offer: Offer?): Intent = putExtra("EXTRA_OFFER", offer)

/**
 * Null when the extra is absent.
 */
fun Intent.getDefectCode() = getStringExtra("EXTRA_DEFECT_CODE")

/**
 * Paired with getOpenDataPark, which returns null when absent; a null park stores a null extra.
 */
infix fun Intent.setOpenDataPark(park: OpenDataPark?): Intent = putExtra("EXTRA_OPEN_DATA_PARK", park)

/**
 * Null when setEmail never ran; AuthNavigator.navigateToResetPassword writes this key.
 */
fun Intent.getEmail() = getStringExtra("EXTRA_EMAIL")

infix fun Intent.setOrder(order: Order): Intent = putExtra("EXTRA_ORDER", order)

/**
 * Hard cast: this throws when "ERROR" is absent, so call it only on intents built with setError.
 */
fun Intent.getError() = getSerializableExtra("ERROR") as Error

/**
 * A null park stores a null extra under the key.
 */
infix fun Intent.setParkDetail(park: Park?): Intent = putExtra("EXTRA_PARK_DETAIL", park)

/**
 * The Int from setGpsStringId is stored boxed and comes back as a Serializable. The safe cast
 * yields null when the extra is absent or holds another type.
 */
fun Intent.getGpsStringId() = getSerializableExtra("GPS_STRING_ID") as? Int

/**
 * Same key as Bundle.putPeriodItem, so intent extras and bundles share one name.
 */
infix fun Intent.setSubscriptionPeriod(period: PeriodItem): Intent = putExtra("EXTRA_SUBSCRIPTION_PERIOD", period)

/**
 * A cast to a nullable type gives null when the extra is absent, but still throws if the key holds
 * an object of another class.
 */
fun Intent.getGroupOffers() = getSerializableExtra("EXTRA_GROUP_OFFERS") as Grouping?

infix fun Intent.setRefreshListOffer(refreshOffers: Boolean): Intent = putExtra("REFRESH_LIST_OFFER", refreshOffers)

/**
 * Hard cast: this throws unless setItineraryArrivalItem was called on this intent.
 */
fun Intent.getItineraryArrivalItem(): MapItem = getSerializableExtra("EXTRA_ITINERARY_ARRIVAL_ITEM") as MapItem

infix fun Intent.setEmailInformation(mailData: SendMailData): Intent = putExtra("EMAIL_INFORMATION", mailData)

/**
 * Hard cast as in the arrival reader: this throws unless setItineraryDepartureItem ran.
 */
fun Intent.getItineraryDepartureItem(): MapItem = getSerializableExtra("EXTRA_ITINERARY_DEPARTURE_ITEM") as MapItem

/**
 * Read back by getShopDetail as a nullable Shop.
 */
infix fun Intent.setShopDetail(shop: Shop): Intent = putExtra("EXTRA_SHOP_DETAIL", shop)

fun Intent.getItineraryItem(): MapItem? = getSerializableExtra("EXTRA_ITINERARY_ITEM") as MapItem?

infix fun Intent.setShowAccountProfile(isShowAccountProfile: Boolean): Intent = putExtra("EXTRA_SHOW_ACCOUNT_PROFILE", isShowAccountProfile)

/**
 * A nullable cast, so it gives null when no map event was set.
 */
fun Intent.getMapEvent() = getSerializableExtra("EXTRA_MAP_EVENT") as MapEvent?

infix fun Intent.setShowMyLocation(isShowMyLocation: Boolean): Intent = this.putExtra("EXTRA_SHOW_MY_LOCATION", isShowMyLocation)

/**
 * Any Serializable may come back here, so callers must check its concrete type before use.
 */
fun Intent.getMapOriginItem(): Serializable? = getSerializableExtra("EXTRA_MAP_ORIGIN_ITEM")

/**
 * Read by isShowOffers, which defaults to false.
 */
infix fun Intent.setShowOffers(isShowOffers: Boolean): Intent = this.putExtra("EXTRA_SHOW_OFFERS", isShowOffers)

fun Intent.getUserLocation() = getSerializableExtra("EXTRA_USER_LOCATION") as Location?

fun Intent.setShowUnsubscribePage(): Intent = this.putExtra("EXTRA_SHOW_UNSUBSCRIBE_PAGE", true)

/**
 * A nullable read, unlike the hard-cast readers; it gives null when setNews never ran.
 */
fun Intent.getNews() = getSerializableExtra("EXTRA_NEWS") as News?

infix fun Intent.setOpenDataStation(station: OpenDataStation): Intent = putExtra("EXTRA_STATION_DETAIL", station)

/**
 * Hard cast: this throws when no offer was stored, even though setOffer accepts null.
 */
fun Intent.getOffer() = getSerializableExtra("EXTRA_OFFER") as Offer

/**
 * The key is the bare "SUBSCRIPTION", without the EXTRA_ prefix, and getSubscription must use the
 * same string.
 */
infix fun Intent.setSubscription(subscription: Subscription): Intent = putExtra("SUBSCRIPTION", subscription)

fun Intent.getOpenDataPark() = getSerializableExtra("EXTRA_OPEN_DATA_PARK") as OpenDataPark?

infix fun Intent.setTransaction(transaction: Transaction?): Intent = putExtra("EXTRA_TRANSACTION", transaction)

/**
 * Hard cast: this throws unless setOrder was called on this intent.
 */
fun Intent.getOrder(): Order = getSerializableExtra("EXTRA_ORDER") as Order

/**
 * Accepts null, after which getTrip returns null just as if the extra were absent.
 */
infix fun Intent.setTrip(trip: Trip?): Intent = putExtra("EXTRA_TRIP", trip)

/**
 * Same key as Bundle.getPeriodItem, but this returns null when absent while that one throws.
 */
fun Intent.getSubscriptionPeriod() = this.getSerializableExtra("EXTRA_SUBSCRIPTION_PERIOD") as PeriodItem?

infix fun Intent.setTripEndStationName(tripEndStationName: String?): Intent = putExtra("TRIP_END_STATION_NAME", tripEndStationName)

/**
 * The key "REFRESH_LIST_OFFER" has no EXTRA_ prefix and is written by setRefreshListOffer.
 */
fun Intent.isRefreshListOffer(): Boolean = this.getBooleanExtra("REFRESH_LIST_OFFER", false)

/**
 * A null name is stored as a null extra.
 */
infix fun Intent.setTripStartStationName(tripStartStationName: String?): Intent = putExtra("TRIP_START_STATION_NAME", tripStartStationName)

/**
 * Hard cast: this throws unless setEmailInformation was called on this intent.
 */
fun Intent.getEmailInformation() = this.getSerializableExtra("EMAIL_INFORMATION") as SendMailData

infix fun Intent.setLocation(location: Location): Intent = putExtra("USER_LOCATION", location)

fun Intent.getShopDetail() = this.getSerializableExtra("EXTRA_SHOP_DETAIL") as Shop?

fun Intent.isShowUnsubscribePage(): Boolean = this.getBooleanExtra("EXTRA_SHOW_UNSUBSCRIBE_PAGE", false)

/**
 * The key is "EXTRA_STATION_DETAIL", which setOpenDataStation writes; absent gives null.
 */
fun Intent.getOpenDataStation() = getSerializableExtra("EXTRA_STATION_DETAIL") as OpenDataStation?

fun Intent.getStep() = getIntExtra("EXTRA_STEP", -1)

/**
 * Hard cast: this throws unless setSubscription was called on this intent.
 */
fun Intent.getSubscription() = getSerializableExtra("SUBSCRIPTION") as Subscription

/**
 * A nullable read, so a transaction stored as null and a missing one look the same.
 */
fun Intent.getTransaction() = getSerializableExtra("EXTRA_TRANSACTION") as Transaction?

infix fun Intent.setMapData(data: Serializable): Intent = putExtra("EXTRA_MAP_DATA", data)

/**
 * Reads from a Bundle, such as an intent's extras, the same key that setMapEvent writes.
 */
fun Bundle.getMapEvent() = getSerializable("EXTRA_MAP_EVENT") as MapEvent?

fun Bundle.getMapData(): Serializable? = getSerializable("EXTRA_MAP_DATA")

/**
 * Bundle.remove does nothing on a missing key, so clearing twice is harmless.
 */
fun Bundle.clearMapEvent() = remove("EXTRA_MAP_EVENT")

fun Bundle.clearMapData() = remove("EXTRA_MAP_DATA")

/**
 * Reads the bare "type" key written by setNotificationType.
 */
fun Bundle.getNotificationType() = getSerializable("type") as NotificationType?

/**
 * Drops an action or destination that the current graph doesn't hold.
 */
fun NavController.navigateSafe(id: Int) {
    // Checks the current destination's actions first, then the graph's nodes; with no current
    // destination only the graph lookup counts. Without this check navigate would throw
    // IllegalArgumentException on an unknown id.
    if (currentDestination?.getAction(id) != null || graph.findNode(id) != null) navigate(id)
}

/**
 * Same key as the intent's setSubscriptionPeriod.
 */
fun Bundle.putPeriodItem(period: PeriodItem) = putSerializable("EXTRA_SUBSCRIPTION_PERIOD", period)

/**
 * Hard cast: this throws when the key is missing, unlike the intent's getSubscriptionPeriod.
 */
fun Bundle.getPeriodItem() = getSerializable("EXTRA_SUBSCRIPTION_PERIOD") as PeriodItem

/**
 * Taking an ArrayList, which is Serializable, is what lets the list go through putSerializable.
 */
fun Bundle.putAttachments(attachments: ArrayList<Attachment>) = putSerializable("ATTACHMENTS", attachments)

/**
 * The cast to ArrayList<Attachment> is unchecked: element types are not verified, so a wrong list
 * fails only when an element is read.
 */
@Suppress("UNCHECKED_CAST")
fun Bundle.getAttachments() = getSerializable("ATTACHMENTS") as ArrayList<Attachment>?

/** The files handed to the attachments screen, as URI strings. */
fun Bundle.getAttachmentUris(): List<String>? = getStringArrayList("ATTACHMENT_URI")

/**
 * Forwards to NavController.navigate with args that may be null; unknown ids reach navigate
 * without the navigateSafe check.
 */
object NavigationUtils {
    fun navigate(navController: NavController, id: Int, args: Bundle?) = navController.navigate(id, args)
}

/** Back to the screen that opened this one, as the back button goes. */
fun Activity.navigateBack() = onBackPressed()
