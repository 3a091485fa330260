/*
 * Shows a small alert dialog that either asks for a URL in an editable field or just shows a
 * message, and reports the result through the onOK and onCancel callbacks. newInstance stores the
 * title, message and mode in the fragment arguments, and onCreateDialog reads them back to build
 * the view and pick the positive label. Button handlers are attached in the show listener, where
 * they replace the dialog's own handlers, so neither button closes the dialog by itself. A text
 * watcher recolours the positive button as the field empties or fills, and onStart sets the
 * starting colours. onPause runs onOK unless a button has already cleared it.
 */
package com.telvolia.srp.dashboard.android.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import com.telvolia.srp.dashboard.android.R

class EditTextDialog: AppCompatDialogFragment() {

    companion object {
        private const val DEBUG = false
        private const val TAG = "EditTextDialog"

        private const val EXTRA_TITLE = "title"
        private const val EXTRA_MESSAGE = "message"
        private const val EXTRA_IS_EDIT = "isEdit"

        /**
         * Arguments go in a Bundle so they survive the fragment being recreated. With the
         * defaults, the dialog opens in edit mode with no title or message.
         */
        fun newInstance(title: String? = null, message: String? = null, isEdit: Boolean = true): EditTextDialog {
            val dialog = EditTextDialog()
            val args = Bundle().apply {
                putString(EXTRA_TITLE, title)
                putString(EXTRA_MESSAGE, message)
                putBoolean(EXTRA_IS_EDIT, isEdit)
            }
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Assigned in onCreateDialog, so reading it before that throws.
     */
    lateinit var editText: EditText
    private lateinit var textView: TextView

    /**
     * onPause calls onOK whenever it is still set, so leaving the screen acts as OK until a button
     * clears it.
     */
    var onOK: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(EXTRA_TITLE)
        val message = arguments?.getString(EXTRA_MESSAGE)
        // This is null only when there are no arguments. That case falls into the edit branch
        // below but skips the forced keyboard, which needs true.
        val isEdit = arguments?.getBoolean(EXTRA_IS_EDIT)

        val contentView = with(activity!!) {
            layoutInflater.inflate(R.layout.dialog_edit_text, null).apply {
                textView = findViewById(R.id.text_view_dialog)
                editText = findViewById(R.id.edit_text_dialog)
            }
        }
        val okLabel = if (isEdit != null && !isEdit) {
            editText.visibility = View.GONE
            if (!message.isNullOrBlank())
                textView.text = message
            title.toString()
        } else {
            editText.setHint(R.string.input_domain_url)
            if (!message.isNullOrBlank()) {
                // The prefill happens before the text watcher is attached, so it does not recolour
                // the button; onStart covers that case.
                editText.append(message)
            }
            getString(R.string.save)
        }
        val dialog = AlertDialog.Builder(context).apply {
            setTitle(title)
            setView(contentView)
            setPositiveButton(okLabel, null)
            setNegativeButton(getText(R.string.cancel), null)
        }.create().apply {
            if (isEdit == true) window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            setOnShowListener {
                // Because this listener replaces the dialog's own after show, the dialog stays
                // open on OK unless onOK dismisses it.
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        onOK?.invoke()
                        // Clearing the other callback means a later onPause or cancel cannot also
                        // fire it after OK was chosen; once OK has closed the dialog, the pause
                        // that follows must not run OK again either.
                        onCancel = null
                        if (!isShowing) onOK = null
                    }
                getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                    val imm = contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(contentView.windowToken, 0)
                    onCancel?.invoke()
                    // Clearing onOK stops the pause that follows from reporting OK after Cancel.
                    onOK = null
                }
            }
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                when {
                    // Only the colour changes here; the positive button stays enabled even when
                    // the field is empty.
                    s != null && s.isEmpty() -> {
                        val disable = ContextCompat.getColor(contentView.context, R.color.pinkishGrey)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(disable)
                    }

                    s != null -> {
                        onNormal()
                        val enable = ContextCompat.getColor(contentView.context, R.color.cerulean)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(enable)
                    }
                }
            }
        })
        return dialog
    }

    override fun onStart() {
        // The buttons exist only once super.onStart has shown the dialog, so the colours are set
        // after that call.
        super.onStart()
        context?.let {
            val warmGrey = ContextCompat.getColor(it, R.color.warmGrey)
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(warmGrey)
            if (editText.text.isNotEmpty()) {
                val cerulean = ContextCompat.getColor(it, R.color.cerulean)
                (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(cerulean)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        onOK?.invoke()
    }

    fun onNormal() {
        activity?.let {
            val blue = ContextCompat.getColor(it, R.color.colorAccent)
            val grey = ContextCompat.getColor(it, R.color.warmGrey)
            editText.setHintTextColor(blue)
            editText.setBackgroundResource(R.drawable.edit_text_border)
            textView.setTextColor(grey)
            textView.text = getString(R.string.input_url_msg)
        }

    }

    /**
     * Switches the field and message to the error style. onNormal, which runs on each non-empty
     * edit, switches them back.
     */
    fun onError() {
        activity?.let {
            val error = ContextCompat.getColor(it, R.color.colorError)
            editText.setHintTextColor(error)
            editText.setBackgroundResource(R.drawable.edit_text_error_border)
            textView.setTextColor(error)
            textView.text = getString(R.string.input_url_error_msg)
        }

    }
}
