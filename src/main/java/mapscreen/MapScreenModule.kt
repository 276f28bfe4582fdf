/*
 * Hilt module for the fragment component: the presenter interface is served by the injected
 * MapPresenter, and the view interface by the fragment being injected, cast.
 */
package mapscreen

import androidx.fragment.app.Fragment
import com.telmerio.vls.app.map.MapPresenter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/**
 * The map screen's presenter, and the screen itself as its view.
 */
@Module
@InstallIn(FragmentComponent::class)
object MapScreenModule {
    @Provides
    fun providePresenter(impl: MapPresenter): MapScreenPresenter = impl

    /**
     * Throws ClassCastException when the fragment is not a map screen.
     */
    @Provides
    fun provideView(fragment: Fragment): MapScreenView = fragment as MapScreenView
}
