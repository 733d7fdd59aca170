/*
 * Shows a dialog that asks for the answer to a random addition or subtraction and runs the given
 * action only when the typed answer matches. The question lives in the object's fields:
 * generateRandomOperation writes them while the message is built, and isResultOk reads them when
 * Continue is tapped, so a later init replaces the question checked by an earlier open dialog. The
 * dialog closes when its screen is destroyed or the app returns to the foreground, and its dismiss
 * listener unregisters the foreground observer. Any exception, including a failed LifecycleOwner
 * cast of the context, is only logged.
 */
package com.obvizo.v2.classicV3.core.parentalgate

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.GBApplication
import com.obvizo.v2.classicV3.R
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.languages.Languages

import kotlin.random.Random

/**
 * Asks a simple arithmetic question before running the given action.
 */
object GBParentalGatePopupManager {

    private val TAG = GBParentalGatePopupManager::class.simpleName

    /**
     * This is non-null only while a gate whose observer init registered has not been dismissed,
     * and a later init that finds it set registers no new observer.
     */
    private var mEnterForegroundObserver : Observer<Boolean>? = null
    private var mOperator = "+"
    private var mNumberA = 99
    private var mNumberB = 10

    fun init(context: Context, onOperationSuccess: () -> Unit){
        try {
            val builder = AlertDialog.Builder(context)

            val editText = EditText(context)
            // No sign key is needed, since every answer is positive.
            editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_NORMAL

            builder.setTitle(Languages.getParentalGateTitle())
            builder.setMessage(Languages.getParentalGateDescription() + '\n' + generateRandomOperation())
            builder.setNegativeButton(Languages.getGenericCancel()) { _, _ ->}
            // The text must equal the number exactly, so spaces or leading zeros fail, and a wrong
            // answer just closes the dialog without running the action.
            builder.setPositiveButton(Languages.getContinue()) { _, _ ->
                if(isResultOk(editText.text.toString())){
                    onOperationSuccess.invoke()
                }
            }

            builder.setOnDismissListener {
                mEnterForegroundObserver?.let {
                    GBApplication.getDidAppEnterForeground().removeObserver(it)
                    mEnterForegroundObserver = null
                }
            }


            val dialog = builder.create()
            val margin = context.resources.getDimensionPixelSize(R.dimen.parental_gate_edittext_margin)
            dialog.setView(editText, margin, 0, margin, 0)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            // A screen destroyed with the gate open closes it (its dismiss releases the observer below)
            (context as LifecycleOwner).lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss() })

            // Close the gate when the app comes back to the foreground
            if(mEnterForegroundObserver == null) {
                mEnterForegroundObserver = Observer<Boolean> {
                    if (it) {
                        dialog.dismiss()
                    }
                }

                GBApplication.getDidAppEnterForeground().observe(context as LifecycleOwner, mEnterForegroundObserver!!)
            }
        }
        catch (e : Exception){
            GBLog.e(TAG, e.message)
        }
    }

    private fun generateRandomOperation(): String{
        mOperator = "+-"[Random.nextInt(2)].toString()
        // A ranges from 11 to 99 and B from 10 to A minus 1, so the difference is at least 1. For
        // example, with A = 11, nextInt(1) gives 0 and B = 10, so the answer is 21 or 1.
        mNumberA = Random.nextInt(89) + 10 + 1
        mNumberB = Random.nextInt(mNumberA - 10) + 10
        return " $mNumberA $mOperator $mNumberB = ?"
    }

    private fun isResultOk(result: String): Boolean {
        return when {
            mOperator == "+" -> result == (mNumberA + mNumberB).toString()
            mOperator == "-" -> result == (mNumberA - mNumberB).toString()
            else -> false
        }
    }

}
