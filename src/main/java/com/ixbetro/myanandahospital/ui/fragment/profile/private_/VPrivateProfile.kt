/*
 * Lets the user change their email, phone number or password, each through an AlertDialog opened
 * from a text view on this fragment's layout. Opening a dialog inflates its form, points the
 * shared tv* fields at the new inputs and subscribes RxJava validators to them. Each validator
 * debounces edits, sets or clears the field's error, and a combined form stream writes the result
 * into isValid. On the positive button, a valid form is packed into the shared headers map with
 * the stored login token and passed to the presenter. setupView must run first, since it attaches
 * the presenter and creates the progress dialog.
 */
package com.ixbetro.myanandahospital.ui.fragment.profile.private_

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast.LENGTH_SHORT

import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.base.BaseFragment
import com.ixbetro.myanandahospital.utils.Global.INSTANCE as Global
import com.ixbetro.myanandahospital.utils.RxEditText.INSTANCE as RxEditText
import com.ixbetro.myanandahospital.utils.SharedKey.INSTANCE as SharedKey
import com.ixbetro.myanandahospital.utils.SharedPref
import com.ixbetro.myanandahospital.widget.CustomToastView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class VPrivateProfile: BaseFragment(), IPrivateProfile.View {

    /**
     * Attached to this view in setupView and detached in detachScreen; it reports back through
     * onDialog, onError and onExpireToken.
     */
    val mPresenter = PPrivateProfile()
    /**
     * Created in setupView, so an onDialog call before setupView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Holds the subscriptions from every dialog opened; they stay active until detachScreen clears
     * them, and the composite stays usable afterwards.
     */
    private val composite = CompositeDisposable()

    /**
     * Written only by the form-level subscription. It is reset to false on each dialog open so a
     * result from an earlier dialog is not reused, and it stays false until every stream in that
     * form's combineLatest has emitted at least once.
     */
    var isValid = false

    /**
     * These point at the inputs of the most recently inflated dialog and are reassigned on every
     * click, so the validators and the submit code read whichever form was opened last.
     */
    var tvEmail: TextInputEditText? = null
    var tvPhone: TextInputEditText? = null
    var tvOldPass: TextInputEditText? = null
    var tvNewPass: TextInputEditText? = null
    var tvReNewPass: TextInputEditText? = null

    /**
     * clear disposes all validator subscriptions, so no error or isValid update reaches views
     * after the screen is detached.
     */
    override fun detachScreen() {
        mPresenter.detachView()
        composite.clear()
    }

    override fun getLayoutResource(): Int = R.layout.fragment_private_profile

    override fun myCodeHere() { setupView() }

    override fun onDialog(state: Boolean) {
        when(state){
            true -> dialog.show()
            false -> dialog.dismiss()
        }
    }

    override fun onError(message: String) {
        CustomToastView.makeText(activity, message, LENGTH_SHORT)
    }

    override fun onExpireToken() {
        Global.logout(activity)
    }

    /**
     * One map is reused for all three requests and cleared before each one, so keys from another
     * form are not sent along. ConcurrentHashMap rejects null values, so a null token from
     * SharedPref makes the put throw NullPointerException.
     */
    val headers = ConcurrentHashMap<String, String?>()

    @SuppressLint("InflateParams")
    override fun setupView() {
        mPresenter.attachView(this)
        dialog = ProgressDialog(activity).apply {
            setMessage(getString(R.string.please_wait))
            setCancelable(false)
        }

        view.findViewById<TextView>(R.id.tv_change_email).setOnClickListener {

            isValid = false
            // With a null root, attachToRoot is ignored and the inflated form view itself is
            // returned.
            val view = LayoutInflater.from(activity).inflate(R.layout.fragment_private_profile_email,
                null, true)

            tvEmail = view.findViewById(R.id.tet_email_request)
            tvOldPass = view.findViewById(R.id.tet_old_password_email)
            // Must come after the field lookups: the check methods cast the fields with as
            // EditText, which throws if a field is still null.
            updateEmail()

            AlertDialog.Builder(activity).apply {

                setView(view)
                setTitle(getString(R.string.change_email))

                // isValid is read at the moment of the click, so a form edited within the last 500
                // ms may still carry the result from before the edit.
                setPositiveButton(getString(R.string.update)) { dialog, _ ->
                    if (isValid) {
                        headers.clear()
                        headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
                        // If tvOldPass is null, Kotlin's nullable toString sends the literal text
                        // "null" rather than an empty value.
                        headers["password"] = tvOldPass?.text.toString()
                        headers["email"] = tvEmail?.text.toString()
                        mPresenter.updateEmail(headers)
                        dialog.dismiss()
                    } else {
                        onError(getString(R.string.error_empty))
                    }
                }

                show()
            }
        }

        view.findViewById<TextView>(R.id.tv_change_phone).setOnClickListener {

            isValid = false
            val view = LayoutInflater.from(activity).inflate(R.layout.fragment_private_profile_phone,
                null, true)

            tvPhone = view.findViewById(R.id.tet_phone_request)
            tvOldPass = view.findViewById(R.id.tet_old_password_email)
            updatePhone()

            AlertDialog.Builder(activity).apply {

                setView(view)
                setTitle(getString(R.string.change_phone))

                // Same flow as the email dialog, with the phone value sent under the nomortlp key.
                setPositiveButton(getString(R.string.update)) { dialog, _ ->
                    if (isValid) {
                        headers.clear()
                        headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
                        headers["password"] = tvOldPass?.text.toString()
                        headers["nomortlp"] = tvPhone?.text.toString()
                        mPresenter.updatePhone(headers)
                        dialog.dismiss()
                    } else {
                        onError(getString(R.string.error_empty))
                    }
                }

                show()
            }
        }

        view.findViewById<TextView>(R.id.tv_change_password).setOnClickListener {

            isValid = false

            val view = LayoutInflater.from(activity).inflate(R.layout.fragment_private_profile_password,
                null, true)

            // A view found in the new layout replaces any field left over from an earlier email or
            // phone dialog.
            tvOldPass = view?.findViewById(R.id.tet_old_password)
            tvNewPass = view?.findViewById(R.id.tet_new_password)
            tvReNewPass = view?.findViewById(R.id.tet_repeat_new_password)
            updatePassword()

            AlertDialog.Builder(activity).apply {

                setView(view)
                setTitle(getString(R.string.change_password))

                setPositiveButton(getString(R.string.update)) { dialog, _ ->
                    if (isValid) {
                        headers.clear()
                        headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
                        // The current password goes under password_lama, while password and
                        // password_confirmation carry the new one and its repeat.
                        headers["password_lama"] = tvOldPass?.text.toString()
                        headers["password"] = tvNewPass?.text.toString()
                        headers["password_confirmation"] = tvReNewPass?.text.toString()
                        mPresenter.updatePassword(headers)
                        dialog.dismiss()
                    } else {
                        onError(getString(R.string.error_empty))
                    }
                }

                show()
            }
        }
    }

    private fun checkEmail(): Observable<Boolean> {
        return RxEditText.getTextWatcherObservable(tvEmail as EditText)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .map { input -> !TextUtils.isEmpty(input) && authEmail(input) }
    }

    /**
     * The length test reads the field itself rather than the emitted text: "12345" fails and
     * "123456" passes, so at least six characters are needed.
     */
    private fun checkOldPassword(): Observable<Boolean> {
        return RxEditText.getTextWatcherObservable(tvOldPass as EditText)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .map { input -> !TextUtils.isEmpty(input) && tvOldPass!!.length() > 5 }
    }

    /**
     * Same rule as the old password: six or more characters are required.
     */
    private fun checkNewPassword(): Observable<Boolean> {
        return RxEditText.getTextWatcherObservable(tvNewPass as EditText)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .map { input -> !TextUtils.isEmpty(input) && tvNewPass!!.length() > 5 }
    }

    /**
     * Compares the repeated password with the new-password field's text. It runs again when the new
     * password is edited while the repeated one is filled in.
     */
    private fun checkRetypeNewPassword(): Observable<Boolean> {
        // The filter keeps an empty repeat field from being re-checked while only the new password
        // is typed. The map ignores the emitted value and compares the current text of both
        // fields.
        return Observable.merge(RxEditText.getTextWatcherObservable(tvReNewPass as EditText),
                RxEditText.getTextWatcherObservable(tvNewPass as EditText).filter { tvReNewPass!!.length() > 0 })
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .map { !TextUtils.isEmpty(tvReNewPass?.text) && tvReNewPass?.text.toString() == tvNewPass?.text.toString() }
    }

    /**
     * Needs at least 11 characters: a 10-character entry fails and an 11-character one passes.
     * Content is not checked.
     */
    private fun checkPhone(): Observable<Boolean> {
        return RxEditText.getTextWatcherObservable(tvPhone as EditText)
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .map { input -> !TextUtils.isEmpty(input) && tvPhone!!.length() > 10 }
    }

    private fun checkFormPassword(): Observable<Boolean> {
        // Each call to a check method creates a new watcher, so this stream has its own copies
        // alongside the per-field subscriptions. combineLatest waits for all three to emit once,
        // then re-ANDs on every emission.
        return Observable.combineLatest(checkOldPassword(), checkNewPassword(), checkRetypeNewPassword(),
            Function3<Boolean, Boolean, Boolean, Boolean> { isOld, isNew, isAgain -> isOld && isNew && isAgain })
    }

    private fun checkFormEmail(): Observable<Boolean> {
        return Observable.combineLatest(checkEmail(), checkOldPassword(),
            BiFunction<Boolean, Boolean, Boolean> { isEmail, isPassword -> isEmail && isPassword })
    }

    private fun checkFormPhone(): Observable<Boolean> {
        return Observable.combineLatest(checkPhone(), checkOldPassword(),
            BiFunction<Boolean, Boolean, Boolean> { isPhone, isPassword -> isPhone && isPassword })
    }

    private fun authEmail(s: String): Boolean {
        return Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9." + "-]+\\.[A-Za-z]{2,6}")
            .matcher(s).matches()
    }

    /**
     * Subscribes field-level feedback for the email form and the combined stream that drives
     * isValid. Every subscription is added to composite and lives until detachScreen.
     */
    internal fun updateEmail() {
        //Email
        composite.add(checkEmail().subscribe { valid ->
            if (!valid) {
                if (tvEmail != null) {
                    tvEmail?.error = getString(R.string.error_email_not_valid)
                }
                if (tvEmail != null) {
                    // Moving focus to the failing field means that the last invalid field to emit
                    // holds the focus when several fail.
                    tvEmail?.requestFocus()
                }
            } else {
                if (tvEmail != null) {
                    tvEmail?.error = null
                }
            }
        })

        //Password
        composite.add(checkOldPassword().subscribe { valid ->
            if (!valid) {
                if (tvOldPass != null) {
                    tvOldPass?.error = getString(R.string.error_password_not_valid)
                }
                if (tvOldPass != null) {
                    tvOldPass?.requestFocus()
                }
            } else {
                if (tvOldPass != null) {
                    tvOldPass?.error = null
                }
            }
        })

        //Form
        composite.add(checkFormEmail().subscribe { valid -> isValid = valid })
    }

    /**
     * Wires the three password inputs the same way, using the mismatch message for the repeat
     * field and checkFormPassword for isValid.
     */
    internal fun updatePassword() {
        //Old Password
        composite.add(checkOldPassword().subscribe { valid ->
            if (!valid) {
                if (tvOldPass != null) {
                    tvOldPass?.error = getString(R.string.error_password_not_valid)
                }
                if (tvOldPass != null) {
                    tvOldPass?.requestFocus()
                }
            } else {
                if (tvOldPass != null) {
                    tvOldPass?.error = null
                }
            }
        })

        //New Password
        composite.add(checkNewPassword().subscribe { valid ->
            if (!valid) {
                if (tvNewPass != null) {
                    tvNewPass?.error = getString(R.string.error_password_not_valid)
                }
                if (tvNewPass != null) {
                    tvNewPass?.requestFocus()
                }
            } else {
                if (tvNewPass != null) {
                    tvNewPass?.error = null
                }
            }
        })

        //Repeat New Password
        composite.add(checkRetypeNewPassword().subscribe { valid ->
            if (!valid) {
                if (tvReNewPass != null) {
                    // Raised both when the repeat differs from the new password and when the
                    // repeat field is empty.
                    tvReNewPass?.error = getString(R.string.error_password_not_match)
                }
                if (tvReNewPass != null) {
                    tvReNewPass?.requestFocus()
                }
            } else {
                if (tvReNewPass != null) {
                    tvReNewPass?.error = null
                }
            }
        })

        //Form
        composite.add(checkFormPassword().subscribe { valid -> isValid = valid })
    }

    /**
     * Wires the phone and password inputs of the phone dialog and sets isValid from
     * checkFormPhone.
     */
    internal fun updatePhone() {
        //Phone
        composite.add(checkPhone().subscribe { valid ->
            if (!valid) {
                if (tvPhone != null) {
                    tvPhone?.error = getString(R.string.error_phone_not_valid)
                }
                if (tvPhone != null) {
                    tvPhone?.requestFocus()
                }
            } else {
                if (tvPhone != null) {
                    tvPhone?.error = null
                }
            }
        })

        //Password
        composite.add(checkOldPassword().subscribe { valid ->
            if (!valid) {
                if (tvOldPass != null) {
                    tvOldPass?.error = getString(R.string.error_password_not_valid)
                }
                if (tvOldPass != null) {
                    tvOldPass?.requestFocus()
                }
            } else {
                if (tvOldPass != null) {
                    tvOldPass?.error = null
                }
            }
        })

        //Form
        composite.add(checkFormPhone().subscribe { valid -> isValid = valid })
    }
}
