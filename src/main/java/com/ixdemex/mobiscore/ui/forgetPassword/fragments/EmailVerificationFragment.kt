/*
 * Inflates one layout holding both steps, sends each button's input to the hosting activity's
 * ForgetPasswordVM, and swaps the email step for the code step when showCodeVerification is
 * called.
 */
package com.ixdemex.mobiscore.ui.forgetPassword.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.ui.forgetPassword.ForgetPasswordActivity

/** The forgotten-password steps: the email address the reset code goes to, then the code and the new password. */
class EmailVerificationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_email_verification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val email = view.findViewById<EditText>(R.id.verification_email_et)
        // The host must be ForgetPasswordActivity; the cast fails with any other activity.
        view.findViewById<Button>(R.id.send_code_btn).setOnClickListener {
            (requireActivity() as ForgetPasswordActivity).viewModel.sendResetCode(email.text.toString())
        }
        // The email is read again from the first step's field, so the reset uses whatever that
        // field holds at tap time.
        view.findViewById<Button>(R.id.reset_password_btn).setOnClickListener {
            (requireActivity() as ForgetPasswordActivity).viewModel.resetPassword(email.text.toString(),
                    view.findViewById<EditText>(R.id.verification_code_et).text.toString(),
                    view.findViewById<EditText>(R.id.new_password_et).text.toString())
        }
    }

    /** Goes on from the email step to the code step. */
    fun showCodeVerification() {
        // view is null before onCreateView and after the view is destroyed, and then both lines do
        // nothing.
        view?.findViewById<View>(R.id.email_step)?.visibility = View.GONE
        view?.findViewById<View>(R.id.code_step)?.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance() = EmailVerificationFragment()
    }
}
