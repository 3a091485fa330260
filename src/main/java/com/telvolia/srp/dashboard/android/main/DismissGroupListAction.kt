/*
 * A function object that dismisses the given GroupListDialog when invoked.
 */
package com.telvolia.srp.dashboard.android.main

internal class DismissGroupListAction(private val dialog: GroupListDialog) :
    () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
