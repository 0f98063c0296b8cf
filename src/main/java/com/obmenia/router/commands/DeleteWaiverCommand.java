/*
 * Handles "kiosk" + "/delete" by deleting the locally stored signed document whose row id is in
 * the waiver_id query parameter.
 */
package com.obmenia.router.commands;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.BackgroundExecutor;

import app.report.EventReporter;
import database.DocDatabase;
import routing.Command;

/**
 应用路由格式:
 kiosk/delete
 */
public class DeleteWaiverCommand extends Command {

    public DeleteWaiverCommand() {
        super("kiosk", "/delete");
    }

    /**
     * The lookup and removal run on the background executor; a row that is found is removed and a
     * "local_waiver_cleared" event is reported, while an id with no row does nothing.
     */
    private void deleteWaiver(final String waiverId) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResultDoc waiver = DocDatabase.getInstance().findDocByRowId(waiverId);
                if (waiver != null) {
                    waiver.removeSelf();
                    new EventReporter("local_waiver_cleared").report();
                }
            }
        });
    }

    @Override
    public boolean execute(@NonNull Context context, @NonNull Uri uri) {
        String waiverId = uri.getQueryParameter("waiver_id");
        deleteWaiver(waiverId);

        // Returns true at once, before the background deletion has run and whether or not a row
        // matched.
        return true;
    }
}
