/*
 * Publishes favorite additions and removals as events through one LiveData; it keeps no set of
 * favorites, only the latest update.
 */
package com.obvizo.v2.core.data.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object FavoritesManager {

    enum class FavoriteEvent {
        ADD,
        REMOVE
    }

    data class FavoriteUpdate (
            val favoriteEvent: FavoriteEvent,
            val favoriteId: String
    )

    private val mFavoriteUpdateMutableLiveData: MutableLiveData<FavoriteUpdate> = MutableLiveData<FavoriteUpdate>()

    val favoriteUpdateLiveData: LiveData<FavoriteUpdate>
        get() = mFavoriteUpdateMutableLiveData

    fun addFavoriteId(id: String) {
        // Setting value must happen on the main thread, and an inactive observer later receives
        // only the newest update.
        mFavoriteUpdateMutableLiveData.value = FavoriteUpdate(FavoriteEvent.ADD, id)
    }

    fun removeFavoriteId(id: String) {
        mFavoriteUpdateMutableLiveData.value = FavoriteUpdate(FavoriteEvent.REMOVE, id)
    }

}
