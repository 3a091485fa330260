package com.telvolia.srp.dashboard.android.main

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class OnEndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val onLoadMore: (Int) -> Unit
) : RecyclerView.OnScrollListener() {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold = 0

    // The current offset index of data you have loaded
    private var currentPage = 0

    // The total number of items in the dataset after the last load
    private var previousTotal = 0

    // True if we are still waiting for the last set of data to load.
    private var loading = false
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var firstVisibleItem = 0

    init {
        // Starts from the count already present so the first growth after a load is measured
        // against it.
        previousTotal = layoutManager.itemCount
        visibleThreshold = 1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = recyclerView.childCount
        totalItemCount = layoutManager.itemCount
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        // Only downward scrolls with a non-empty list and the first row already scrolled past can
        // trigger a load, so an initial layout pass never fires onLoadMore.
        if (dy > 0) { //check for scroll down
            if (totalItemCount > 0) {
                if (firstVisibleItem > 0) {
                    val hiddenItemCount = totalItemCount - visibleItemCount
                    val thresholdPosition = firstVisibleItem + visibleThreshold
                    // A pending load ends only when the item count grows past previousTotal; if a
                    // page returns nothing, loading stays true and no further page is requested.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false
                            previousTotal = totalItemCount
                        }
                    }
                    // With threshold 1, 20 items and 5 on screen, hiddenItemCount is 15, so the next
                    // page is requested once the first visible position reaches 14.
                    if (!loading && hiddenItemCount <= thresholdPosition) {
                        loading = true
                        previousTotal = totalItemCount
                        currentPage++
                        onLoadMore(currentPage)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "EndlessOnScrollListener"
        private const val DEBUG = false
    }
}
