package com.baidu.bdreader.utils;

import android.os.AsyncTask;

/**
 * Background task of the reader: work in doInBackground, results on the main thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
