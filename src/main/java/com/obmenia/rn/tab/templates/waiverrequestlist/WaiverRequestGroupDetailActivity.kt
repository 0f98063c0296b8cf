/*
 * Hosts WaiverRequestGroupDetailFragment in fl_content, passing on the template id and group JSON
 * extras from the launching intent as fragment arguments under the same keys.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.os.Bundle
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity

class WaiverRequestGroupDetailActivity: BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waiver_request_group_detail)
        // Added only on first creation, since after recreation the fragment manager restores the
        // existing fragment; commitNow applies the change at once.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(
                R.id.fl_content,
                WaiverRequestGroupDetailFragment::class.java,
                Bundle().apply {
                    putString("EXTRA_STR_TEMPLATE_ID", intent.getStringExtra("EXTRA_STR_TEMPLATE_ID"))
                    putString("EXTRA_OBJ_GROUP", intent.getStringExtra("EXTRA_OBJ_GROUP"))
                }
            )
            .commitNow()
    }

    companion object
}
