/*
 * Robolectric tests of the news list and news detail screens, run against a stub server whose
 * mutable JSON state holds the "bruxelles" news array. The companion starts one server for the
 * whole class and keeps a detached copy of the initial array. Every test restores that array
 * before it runs, so a test that removes or appends entries cannot affect another. Tests open an
 * activity, wait with AppRun.idleUntil for its adapter to reach the expected count, and force a
 * layout so the rows exist before they read texts or click. The last two tests call the list
 * adapter's view holder and both adapters' comparators directly.
 */
package com.telmerio.vls

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.intent.getNews
import app.intent.setNews
import app.news.detail.NewsDetailAdapter
import com.fasterxml.jackson.databind.node.ArrayNode
import com.google.android.material.snackbar.Snackbar
import com.telmerio.cyclocity.vls.domain.model.news.News
import com.telmerio.vls.app.news.NewsActivity
import com.telmerio.vls.app.news.NewsAdapter
import com.telmerio.vls.app.news.NewsFragment
import com.telmerio.vls.app.news.details.NewsDetailActivity
import com.telmerio.vls.bruxelles.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * Shared by every test of the class: one server per class, and the news array as it was at
     * start.
     */
    companion object {
        private lateinit var server: StubServer
        private lateinit var seed: ArrayNode

        @BeforeClass @JvmStatic
        fun startServer() {
            server = AppRun.startServer()
            // deepCopy detaches the snapshot from the server's tree, so later edits made through
            // server.state() leave it unchanged.
            seed = server.state().with("news").withArray("bruxelles").deepCopy()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun seedNews() {
        // Each test gets its own copy, so the stored snapshot survives tests that append to or
        // remove the live array.
        server.state().with("news").set<ArrayNode>("bruxelles", seed.deepCopy())
    }

    private fun openList(): NewsActivity {
        val context = RuntimeEnvironment.getApplication()
        // setup() drives the activity through create, start and resume, so its fragment is
        // attached and starts loading.
        val activity = Robolectric.buildActivity(NewsActivity::class.java, Intent(context, NewsActivity::class.java)).setup().get()
        return activity
    }

    private fun titles(list: RecyclerView): List<String> {
        // A RecyclerView has no child rows until it is measured and laid out. measure(0, 0) passes
        // UNSPECIFIED specs, and the 4000-pixel-high layout is tall enough for all rows to be
        // bound, so childCount equals the item count.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.news_title).text.toString()
        }
    }

    /**
     * A bare News that has only an id and a possibly null date, for tests that bypass the server.
     */
    private fun news(id: String, date: Date?) = News().apply { this.id = id; this.date = date }

    @Test
    fun theListShowsTheNewsFromTheServerNewestFirst() {
        val list = openList().findViewById<RecyclerView>(R.id.recycler_view)
        // Loading is asynchronous, so the looper runs until the three seeded items have reached
        // the adapter.
        AppRun.idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Winter opening hours", "New stations in Ixelles", "Rider survey"), titles(list))
        assertEquals("01.12.2026", list.getChildAt(0).findViewById<TextView>(R.id.news_date).text.toString())
        // The last row's date text is empty rather than a formatted date.
        assertEquals("", list.getChildAt(2).findViewById<TextView>(R.id.news_date).text.toString())
    }

    @Test
    fun swipeToRefreshLoadsTheNewsAgain() {
        val activity = openList()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        AppRun.idleUntil { list.adapter!!.itemCount == 3 }
        // This news is appended to the live server array, and seedNews() removes it again before
        // the next test.
        server.state().with("news").withArray("bruxelles").addObject()
            .put("id", "n4").put("title", "Station works").put("date", "2026-12-10T09:00:00.000+00:00")
        (activity.supportFragmentManager.findFragmentById(R.id.news_fragment) as NewsFragment).onRefresh()
        // The refreshing flag is set synchronously by onRefresh, before the reload has completed.
        assertTrue(activity.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing)
        AppRun.idleUntil { list.adapter!!.itemCount == 4 }
        // Dated 10 December, after the newest seeded item of 1 December, so newest-first ordering
        // puts it at row 0.
        assertEquals("Station works", titles(list)[0])
    }

    @Test
    fun aLoadErrorOffersARetryThatLoadsTheNews() {
        // With the array gone the server answers the request with an error, which the detail test
        // shows as a 404.
        server.state().with("news").remove("bruxelles")
        val activity = openList()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        var action: View? = null
        // The snackbar appears asynchronously, so the loop keeps looking until its action button
        // exists and then keeps it for the click.
        AppRun.idleUntil {
            action = activity.window.decorView.findViewById(com.google.android.material.R.id.snackbar_action)
            action != null
        }
        assertEquals("The news could not be loaded.",
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // The data is restored before the click, so the retried load succeeds and fills the list.
        seedNews()
        action!!.performClick()
        AppRun.idleUntil { list.adapter!!.itemCount == 3 }
    }

    @Test
    fun tappingANewsOpensItsDetailWithAFade() {
        val activity = openList()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        AppRun.idleUntil { list.adapter!!.itemCount == 3 }
        // Called only for its layout side effect, so that child 1 exists and can be clicked.
        titles(list)
        list.getChildAt(1).performClick()
        // The detail is started with an options bundle, which is recorded as a start for result.
        // The bundle carries the enter animation that is checked below.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NewsDetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals("n1", started.intent.getNews()!!.id)
        assertEquals(android.R.anim.fade_in, started.options.getInt("android:activity.animEnterRes"))
    }

    @Test
    fun theDetailPagesThroughEveryNewsFromTheOneTapped() {
        val context = RuntimeEnvironment.getApplication()
        // Only the id is passed. The detail loads every news item and positions the pager on the
        // one with that id, here index 1 of the three.
        val intent = Intent(context, NewsDetailActivity::class.java).setNews(News().apply { id = "n1" })
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.news_pager)
        AppRun.idleUntil { pager.adapter!!.itemCount == 3 }
        assertEquals(1, pager.currentItem)
        // ViewPager2 creates no pages until it is measured with exact sizes and laid out. Idling
        // the main looper then runs the pending layout passes.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        // A ViewPager2's first child is its internal RecyclerView, and position 1 is the page of
        // n1.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("New stations in Ixelles", page.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("02.11.2026", page.findViewById<TextView>(R.id.date).text.toString())
        assertEquals("Four stations open near Flagey.", page.findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun theDetailShowsALoadError() {
        server.state().with("news").remove("bruxelles")
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, NewsDetailActivity::class.java).setNews(News().apply { id = "n1" })
        Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup()
        AppRun.idleUntil {
            ShadowDialog.getShownDialogs().any {
                it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The service answered with an error (404)."
            }
        }
    }

    @Test
    fun aRecycledRowWithoutImageDropsTheFormerRowsLoadAndItsProgress() {
        val list = openList().findViewById<RecyclerView>(R.id.recycler_view)
        AppRun.idleUntil { list.adapter!!.itemCount == 3 }
        val holder = (list.adapter as NewsAdapter).onCreateViewHolder(list, 0)
        val progress = holder.itemView.findViewById<View>(R.id.progress_bar)
        // The image URL points at the stub server, so a load starts and the progress bar is shown.
        holder.bind(news("n9", null).apply { imageUrl = "${server.url()}images/n9.png" }, 0)
        assertTrue(progress.isVisible)
        holder.bind(news("n3", null), 0)
        assertFalse(progress.isVisible)
    }

    @Test
    fun bothComparatorsPutUndatedNewsLastAndTreatTwoUndatedAsEqual() {
        val undated = news("a", null)
        val otherUndated = news("b", null)
        val dated = news("c", Date(1000))
        // Both adapters must order news the same way. Undated items sort after dated ones, and two
        // undated items compare equal. compare(Date(1000), Date(2000)) > 0 means the older item
        // goes after the newer one.
        for (compare in listOf(NewsAdapter()::compare, NewsDetailAdapter()::compare)) {
            assertEquals(0, compare(undated, otherUndated))
            assertEquals(1, compare(undated, dated))
            assertEquals(-1, compare(dated, undated))
            assertTrue(compare(dated, news("d", Date(2000))) > 0)
        }
    }
}
