/*
 * Shows a titled dialog listing group names and hands the chosen index back to the caller.
 * newInstance packs the title, names and starting index into the arguments. onCreateDialog reads
 * them, primes the adapter's shared selection and builds an AlertDialog around the list. Row taps
 * update selectedPosition through an OnCustomItemClickListener, and the Done button passes that
 * value to onOK. onStart runs once the dialog is shown and colours the buttons and fixes the
 * window size.
 */
package com.telvolia.srp.dashboard.android.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.telvolia.srp.dashboard.android.R
import com.telvolia.srp.dashboard.android.util.toPx

class GroupListDialog : AppCompatDialogFragment() {
    companion object {
        private const val DEBUG = false
        private const val TAG = "GroupListDialog"

        /**
         * @param title: Dialog title
         * @param list_item: Array string for install language Text, etc"cat, dog, elephant"
         * @param position: Selected position
         */

        private const val EXTRA_TITLE = "title"
        private const val EXTRA_LIST_ITEM = "list_item"
        private const val EXTRA_POSITION = "position"
        /**
         * The list goes into the arguments Bundle, so it is restored along with the fragment
         * instead of being held in a field.
         */
        fun newInstance(title: String
                        , groupListName: ArrayList<String>
                        , selected: Int): GroupListDialog{
            val dialog = GroupListDialog()
            dialog.arguments = Bundle().apply {
                putString(EXTRA_TITLE, title)
                putStringArrayList(EXTRA_LIST_ITEM, groupListName)
                putInt(EXTRA_POSITION, selected)
            }
            return dialog
        }
    }

    private lateinit var groupRecyclerView: RecyclerView

    /**
     * Current choice. It starts from the EXTRA_POSITION argument and follows row taps until Done
     * reads it.
     */
    var selectedPosition: Int = 0

    // OK function interface
    var onOK: ((position: Int) -> Unit)? = null

    // cancel function interface
    var onCancel: (() -> Unit)? = null

    private fun setGroupListRecyclerView(listItem: ArrayList<String>) {

        // Only records the tapped index. Nothing is reported and the dialog is not closed until
        // Done is pressed.
        val listener = object : OnCustomItemClickListener {
            override fun onItemClick(view: View?, position: Int, section: Int) {
                selectedPosition = position
            }
        }

        val linearLayoutManager = LinearLayoutManager(activity)
        // enable prefetch
        linearLayoutManager.initialPrefetchItemCount = 10
        linearLayoutManager.isItemPrefetchEnabled = true
        linearLayoutManager.isMeasurementCacheEnabled = true
        // disable change animation
        (groupRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        groupRecyclerView.layoutManager = linearLayoutManager
        groupRecyclerView.setHasFixedSize(true)
        val adapter = GroupListAdapter(listItem, listener)
        // Written before the adapter is attached so the first bind highlights the row passed to
        // newInstance. The field is static, so without this it would carry over from the last use.
        GroupListAdapter.selectedPosition = selectedPosition
        //call listener
        listener.onItemClick(null,  selectedPosition)
        groupRecyclerView.adapter = adapter

    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // arguments title, cat, dog,elephant
        val title = arguments?.getString(EXTRA_TITLE)
        val groupListName = arguments?.getStringArrayList(EXTRA_LIST_ITEM)
        // getInt yields 0 when the key is absent, so a missing position selects the first row.
        arguments?.let { selectedPosition = it.getInt(EXTRA_POSITION) }
        // language selected
        if (DEBUG) Log.v(TAG, "position $selectedPosition ")

        // activity and context are force-unwrapped, so this throws if the fragment is not
        // attached.
        val inflater = activity!!.layoutInflater
        val customLayout = inflater.inflate(R.layout.dialog_group_list, null)

        // tool bar title and bar layout
        val titleTextView = TextView(context).apply {
            // 設置 title
            text = title
            gravity = Gravity.CENTER
            // Padding is in raw pixels, while textSize is in scaled pixels.
            setPadding(0, 40, 0, 0)
            textSize = 18f
            // 設定字體
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(this@GroupListDialog.context!!, R.color.white))
        }

        // setting RecyclerView
        groupRecyclerView = customLayout.findViewById(R.id.group_list_recycler_view)
        // With no list argument, the RecyclerView gets no adapter and shows nothing.
        groupListName?.let { setGroupListRecyclerView(it) }

        //Actual simpleDialog
        val builder = AlertDialog.Builder(context!!)
            .setCustomTitle(titleTextView)
            .setView(customLayout)
            .setPositiveButton(getString(R.string.done), null) // click listener is set in the show listener
            .setNegativeButton(getText(R.string.cancel), null)
        // create dialog
        val dialog = builder.create().apply {
            window?.setTitleColor(resources.getColor(R.color.greyBlack, null))
            window?.setBackgroundDrawableResource(R.color.greyBlack);
            // buttons get their own listeners so the dialog does not close by default
            setOnShowListener {
                getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    if (DEBUG) Log.v(TAG, "selectedPosition: $selectedPosition");
                    // Nothing here dismisses the dialog, so it stays open unless onOK closes it.
                    onOK?.invoke(selectedPosition)
                }
                getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                    // Likewise, the dialog stays open unless onCancel closes it.
                    onCancel?.invoke()
                }
            }
        }

        return dialog
    }

    override fun onStart() {
        // super.onStart shows the dialog, and that must happen before the buttons and window are
        // used below.
        super.onStart()
        // button colors and dialog size
        context?.let {
            val positiveColor = ContextCompat.getColor(it, R.color.skyBlue)
            val simpleDialog = dialog as AlertDialog
            simpleDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(positiveColor)
            val negativeColor = ContextCompat.getColor(it, R.color.white)
            simpleDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(negativeColor)
            // setting height and width
            simpleDialog.window?.setLayout(360.toPx, 480.toPx)
        }
    }
}
