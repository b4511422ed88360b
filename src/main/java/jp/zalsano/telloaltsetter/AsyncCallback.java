/*
 * Hooks for a background task's lifecycle; the connect task calls only onPostExecute.
 */
package jp.zalsano.telloaltsetter;

public interface AsyncCallback {
    void onPreExecute();
    void onProgressUpdate(int percent);
    void onCancelled();
    void onPostExecute(Boolean result);
}
