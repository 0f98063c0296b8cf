/*
 * Wraps an IntentSenderRequest as an extra on an Intent whose action and extra key are the
 * androidx contract strings, so the launching side can recognise it and pull the request back out.
 * Results come back wrapped, unread, in an ActivityResult.
 */
package app.result.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

class StartIntentSenderForResultContract : ActivityResultContract<IntentSenderRequest, ActivityResult>() {

    companion object {
    }

    override fun createIntent(context: Context, input: IntentSenderRequest): Intent {
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
