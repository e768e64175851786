package com.garbelix.wrapper.util;

/**
 * The wrapper's own AsyncTask, which its HTTP client (GPCService) runs on its own thread pool:
 * doInBackground there, onPostExecute on the main thread. It is the platform's AsyncTask;
 * GPCBaseApplication loads it by name on the main thread while the app starts.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
