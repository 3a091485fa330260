/*
 * Holds the layout ids that a section inflates, and can only be built through builder(); a header
 * id that is never set stays null, which gives the section no header row.
 */
package com.telvolia.srp.dashboard.android.util.sectionadapter

/** The layouts of a section's header and items. */
class SectionParameters private constructor(val itemResourceId: Int, val headerResourceId: Int?) {

    class Builder internal constructor() {
        /**
         * Stays 0 if itemResourceId is never called.
         */
        private var itemResourceId = 0
        private var headerResourceId: Int? = null

        fun itemResourceId(id: Int) = apply { itemResourceId = id }
        fun headerResourceId(id: Int) = apply { headerResourceId = id }
        fun build() = SectionParameters(itemResourceId, headerResourceId)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
