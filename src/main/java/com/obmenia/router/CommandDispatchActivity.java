package com.obmenia.router;

import android.os.Bundle;

import com.obmenia.app.BaseOldActivity;
import com.obmenia.waiverforever.utils.ActivityStack;

import app.command.CommandRouter;

public class CommandDispatchActivity extends BaseOldActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Over the app's screen, the commands show their dialogs on that screen, not on this one;
        // alone (the app was not running), it stays the activity they start their screens from
        // until they have run.
        if (ActivityStack.instance.getActivityCount() > 1) {
            ActivityStack.instance.removeActivity(this);
        }
        CommandRouter.dispatch(getIntent().getData());
        // 命令分发后直接结束
        // Finishing, it no longer counts as a screen (the launch screen routes only when alone).
        ActivityStack.instance.removeActivity(this);
        finish();
    }

}
