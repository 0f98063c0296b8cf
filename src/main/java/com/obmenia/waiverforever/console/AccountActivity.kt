/*
 * Shows AccountFragment in the fl_content container of activity_account, adding it only on first
 * creation with a slide-in animation.
 */
package com.obmenia.waiverforever.console

import android.os.Bundle
import com.obmenia.rn.tab.AccountFragment
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity

class AccountActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out)
            add(R.id.fl_content, AccountFragment())
        }.commit()
    }
}
