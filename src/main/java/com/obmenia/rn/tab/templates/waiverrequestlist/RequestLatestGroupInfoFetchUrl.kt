package com.obmenia.rn.tab.templates.waiverrequestlist

import com.obmenia.waiverforever.app.WFHttpTask

suspend fun requestLatestGroupInfoFetchUrl(fragment: WaiverRequestGroupDetailFragment) {
    with(fragment) {

        // Only fetch the group URL when none is shown yet
        if (binding.tvUrl.text.isEmpty())
            // Once a URL is shown, a changed group id does not refetch it.
            binding.tvUrl.text =
                WFHttpTask().setUrl(ChoiceDialogHelper.buildGroupUrl(groupState.value.id))
                    .callOrNull()
    }
}
