package app.notify;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps can also be written as onPrepare, runInBackground and onResult, and
 * started with start().
 */
public abstract class BaseAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    @Override
    protected void onPreExecute() {
        onPrepare();
    }

    @Override
    protected R doInBackground(P... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(R result) {
        onResult(result);
    }

    protected void onPrepare() {
    }

    protected R runInBackground(P... params) {
        return null;
    }

    protected void onResult(R result) {
    }

    public void start(P... params) {
        execute(params);
    }
}
