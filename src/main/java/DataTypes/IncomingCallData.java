/*
 * Bundles a WindowManager, its LayoutParams, a root View and four child widgets (a name TextView,
 * a CircleImageView from the hdodenhof library, a ProgressBar and a spam-count TextView) so they
 * can be passed around together. With no constructor, every reference is null until its setter
 * runs. The class never adds, removes or updates any view itself.
 */
package DataTypes;

import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomingCallData {
    private WindowManager windowManager;
    private TextView nameTxt;
    private CircleImageView profilePic;
    private ProgressBar progress;
    private TextView spamCount;
    private View view;
    private WindowManager.LayoutParams params;

    public TextView getNameTxt() {
        return nameTxt;
    }

    /**
     * Returns the stored object itself rather than a copy, so changes made to its fields are
     * visible to everyone holding this instance.
     */
    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public TextView getSpamCount() {
        return spamCount;
    }

    public View getView() {
        return view;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setNameTxt(TextView nameTxt) {
        this.nameTxt = nameTxt;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setProfilePic(CircleImageView profilePic) {
        this.profilePic = profilePic;
    }

    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }

    public void setSpamCount(TextView spamCount) {
        this.spamCount = spamCount;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }
}
