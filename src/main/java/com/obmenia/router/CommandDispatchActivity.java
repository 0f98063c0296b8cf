package com.obmenia.router;

import android.os.Bundle;

import com.obmenia.app.BaseOldActivity;

import app.command.CommandRouter;

public class CommandDispatchActivity extends BaseOldActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommandRouter.dispatch(getIntent().getData());
        // 命令分发后直接结束
        finish();
    }

}
