/*
 * Handles "account" + "/bonus_sheets" by opening the bonus sheets screen, but only while the bonus
 * sheets manager reports itself available.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.bonussheets.BonusSheetsActivity;

import bonus.BonusSheetsManager;
import routing.Command;

/**
 应用路由格式: account/bonus_sheets
 */
public class BonusSheetsCommand extends Command {
    public BonusSheetsCommand() {
        super("account", "/bonus_sheets");
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        if (!BonusSheetsManager.Companion.getInstance().isAvailable()) {
            // Returns false, leaving the route unhandled, when bonus sheets are unavailable.
            return false;
        }
        BonusSheetsActivity.start(context, "LaunchBonusSheetsCommand");
        return true;
    }
}
