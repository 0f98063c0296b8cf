/*
 * Turns wfapp links into actions. A URL string or an intent's data becomes a Uri, and dispatch
 * hands it to the first registered command whose matches accepts it, together with the current
 * context. The boolean result is the command's own execute result. A link with another scheme, a
 * null link or one that no command matches gives false.
 */
package app.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import app.log.LogUtil;
import app.ui.AppContext;
import routing.Command;
import com.obmenia.router.commands.AboutCommand;
import com.obmenia.router.commands.AcknowledgementsCommand;
import com.obmenia.router.commands.AttachPictureCommand;
import com.obmenia.router.commands.BonusSheetsCommand;
import com.obmenia.router.commands.CollectFromDeviceCommand;
import com.obmenia.router.commands.DeleteWaiverCommand;
import com.obmenia.router.commands.GuideCommand;
import com.obmenia.router.commands.HelpCommand;
import com.obmenia.router.commands.KioskHomeCommand;
import com.obmenia.router.commands.KioskSettingsCommand;
import com.obmenia.router.commands.KioskSplashCommand;
import com.obmenia.router.commands.ManualUploadCommand;
import com.obmenia.router.commands.ModifyTemplateCommand;
import com.obmenia.router.commands.MoreSheetsCommand;
import com.obmenia.router.commands.RecentlySignedCommand;
import com.obmenia.router.commands.RenewWaiverCommand;
import com.obmenia.router.commands.ScanCheckInCommand;
import com.obmenia.router.commands.SheetLimitReachedCommand;
import com.obmenia.router.commands.SignOutCommand;
import com.obmenia.router.commands.SupportCommand;
import com.obmenia.router.commands.TemplatesRecentlyCommand;
import com.obmenia.router.commands.UploadDocCommand;

/**
 * The one registry of wfapp:// routes. Links come from CommandDispatchActivity (VIEW intents),
 * from links tapped in text and from the launch intent.
 */
public class CommandRouter {
    private static final String TAG = "CommandRouter";
    private static final String SCHEME = "wfapp";

    /**
     * Tried in this order and the first match wins, so if two commands accept the same uri only
     * the earlier one runs. Arrays.asList gives a fixed-size list, so nothing is registered at run
     * time.
     */
    private static final List<Command> COMMANDS = Arrays.asList(
            new AboutCommand(),
            new AcknowledgementsCommand(),
            new AttachPictureCommand(),
            new BonusSheetsCommand(),
            new CollectFromDeviceCommand(),
            new DeleteWaiverCommand(),
            new GuideCommand(),
            new HelpCommand(),
            new KioskHomeCommand(),
            new KioskSettingsCommand(),
            new KioskSplashCommand(),
            new ManualUploadCommand(),
            new ModifyTemplateCommand(),
            new MoreSheetsCommand(),
            new RecentlySignedCommand(),
            new RenewWaiverCommand(),
            new ScanCheckInCommand(),
            new SheetLimitReachedCommand(),
            new SignOutCommand(),
            new SupportCommand(),
            new TemplatesRecentlyCommand(),
            new UploadDocCommand()
    );

    public static boolean route(String url) {
        // A null url returns false without parsing. Uri.parse accepts any other string without
        // validating it and leaves the judgement to dispatch.
        return url != null && dispatch(Uri.parse(url));
    }

    /**
     * Runs the command registered for the uri's host and path, with the top activity (or the
     * application) as context.
     */
    public static boolean dispatch(Uri uri) {
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return false;
        }
        // Fetched only after the scheme check, so rejected links never touch the context.
        Context context = AppContext.getContextOrDefault();
        for (Command command : COMMANDS) {
            if (command.matches(uri)) {
                // The command's result is returned as it is; no later command is tried, even when
                // this one returns false.
                return command.execute(context, uri);
            }
        }
        // No registered command accepted the uri, so the link is logged and reported as not
        // handled.
        LogUtil.warn(TAG, "[dispatch] no command for %s", uri);
        return false;
    }

    /**
     * Routes the intent's data. With consume, the data is taken off the intent so the same link is
     * not routed again.
     */
    public static boolean handle(Intent intent, boolean consume) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (consume) {
            // Cleared before dispatch, so the data is gone even when no command handles it.
            intent.setData(null);
        }
        // An intent without data passes a null uri here, which dispatch answers with false.
        return dispatch(uri);
    }
}
