/*
 * Declares the callbacks a view receives as an APK download reports progress, finishes or fails.
 */
package eldara.business.update.force.presentation.view.panel;

import java.io.File;

public interface DownloadApkView {
    void onDownloadProgress(long currentBytes, long totalBytes);

    void onDownloadFinished(File file);

    void onDownloadFailed(String errorInfo);
}
