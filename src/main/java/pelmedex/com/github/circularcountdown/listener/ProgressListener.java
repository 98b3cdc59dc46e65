/*
 * Declares callbacks for progress changes and for success-or-failure state changes that also
 * report progress.
 */
package pelmedex.com.github.circularcountdown.listener;

public interface ProgressListener {

    void onProgressChanged(int progress);

    void onStateChanged(boolean isSuccess, int progress);
}
