/*
 * Runs a user-bind call through NoticeRemote off the main thread, passing the first two execute
 * arguments.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.NoticeRemote;

class upclientAsync extends AsyncTask<String,Void,ResultDesc> {
    private Context context;

    public upclientAsync(Context context){
        this.context=context;
    }

    @Override
    protected ResultDesc doInBackground(String... strings) {
        // Needs at least two strings in execute; with fewer, the array access throws in the
        // background.
        return new NoticeRemote(this.context).UserBind(strings[0], strings[1]);
    }

    @Override
    protected void onPostExecute(ResultDesc result) {
        result.isSuccess();
    }
}
