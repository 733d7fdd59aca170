/*
 * Shows a full-screen dialog that asks for an email address and starts a forgot-password request
 * with it. onCreateDialog strips the title and default background, onViewCreated fills in
 * localized texts and wires the buttons, and onStart stretches the window once it exists. The
 * entered text is read only when OK is tapped, and the dialog closes only after a request has been
 * started or the user cancels.
 */
package com.obvizo.v2.core.users.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.Settings

class ResetPasswordDialogFragment : DialogFragment() {
    companion object {
        /**
         * Takes no arguments, so nothing is put into a Bundle and nothing needs restoring after
         * re-creation.
         */
        fun newInstance(): ResetPasswordDialogFragment {
            return ResetPasswordDialogFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reset_password_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layout: GBConstraintLayout = view.findViewById(R.id.reset_password_dialog_fragment)
        val messageView: GBTextView = view.findViewById(R.id.tv_message)
        val emailEdit: EditText = view.findViewById(R.id.mail_edit)
        val positiveButton: Button = view.findViewById(R.id.positive_button)
        val negativeButton: Button = view.findViewById(R.id.negative_button)

        // Direction comes from the global setting, not from the device locale.
        layout.setIsRtl(Settings.getGbsettingsIsrtl())
        layout.setBackgroundColor(Color.WHITE)

        messageView.text = Languages.getPleaseEnterEmail()
        with(emailEdit) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            maxLines = 1
            hint = Languages.getEmailPlaceholder()

            // Focus goes to the field on open so the user can type at once.
            requestFocus()
        }

        with(positiveButton) {
            text = Languages.getOk()
            setOnClickListener {
                val email = emailEdit.text.toString()

                // Invalid input leaves the dialog open with a short toast, so the user can correct
                // the address without reopening it.
                if (Utils.isStringValid(email)) {
                    // The call's outcome is not waited for; the dialog is dismissed right after it
                    // returns.
                    GBApiUserManager.instance().doForgotPassword(requireContext(), email, null)
                    dismiss()
                } else {
                    Toast.makeText(requireContext(), Languages.getYourEmailIsInvalid(), Toast.LENGTH_SHORT).show()
                }
            }
        }

        with(negativeButton) {
            text = Languages.getCancel()
            setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Hide the title bar
        dialog.window?.apply {
            // Window features must be requested before the dialog's content is set, which is why
            // this happens here rather than in onViewCreated.
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        // make the background transparent
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            // Sized in onStart because the dialog window is only laid out once it is shown;
            // earlier sizes would be overridden.
            setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
    }
}
