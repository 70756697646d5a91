/*
 * Static entry point for the evaluation dialogs: each method wraps the given Context in a new
 * FavorableDialog (rating prompt) or VersionDialog_Second (update prompt), which the caller then
 * shows.
 */
package ivy.evaluation;

import android.content.Context;

import ivy.evaluation.favorable_comment.FavorableDialog;
import ivy.evaluation.update_version.VersionDialog_Second;

/**
 * Master dispatcher of evaluation api
 */
public class EvaluationMaster {

    public static FavorableDialog newFavorableDialog(Context host) {
        return new FavorableDialog(host);
    }

    public static VersionDialog_Second newVersionDialog(Context host) {
        return new VersionDialog_Second(host);
    }
}
