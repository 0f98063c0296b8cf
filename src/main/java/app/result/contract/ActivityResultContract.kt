/*
 * Base for a typed launch-and-return pair: createIntent builds the launch Intent from input I, and
 * parseResult turns the result code and the returned Intent into O.
 */
package app.result.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? {
        return null
    }

    class SynchronousResult<T>(val value: T)

    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
