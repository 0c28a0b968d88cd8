/*
 * AsyncTask that simulates work while a ProgressDialogFragment is shown. onPreExecute shows the
 * dialog, doWork runs 100 short random sleeps in the background and publishes a counter after
 * each, updateProgress pushes each value into the dialog, and notifyFinished dismisses it and
 * calls the listener. The raw AsyncTask callbacks only cast their arguments and delegate to these
 * typed methods.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.os.AsyncTask;

class ProgressTask extends AsyncTask
{
    final int maxProgress = 10;
    WhatsAppChatGeneratorActivity activity = null;
    private ProgressDialogFragment progressDialog;

    OnFinishListener listener = null;

    public interface OnFinishListener{
        public void onFinished();
    }

    // Public Constructor
    public ProgressTask(WhatsAppChatGeneratorActivity activity)
    {
        this.activity = activity;
    }

    // MAIN WORK
    protected Integer doWork(String... args)
    {
        int counter = 0;
        for (int i = 0; i < 100; i++)
        {
            counter += 1;
            try
            {
                // 10 times a value in [0, 1) truncates to a whole number of milliseconds from 0 to
                // 9.
                int time = (int) (10 * Math.random());
                Thread.sleep(time);
            }
            catch (InterruptedException e) {
                // The loop keeps running after an interruption; a cancelled task gets onCancelled
                // instead of onPostExecute, so the listener is not called.
                cancel(true);
                e.printStackTrace();
            }
            // Publishes 1, 2, ... up to 100, one value per step.
            publishProgress(new Integer[]{counter});
        }
        // Always 100 once the loop completes.
        return counter;
    }

    public void setListener(OnFinishListener listener){
        this.listener = listener;
    }
    // ON FINISHED
    protected void notifyFinished(Integer lengthOfWork) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if(this.listener != null){
            this.listener.onFinished();
        }
    }
    /**
     * Runs on the UI thread; values[0] is the latest counter.
     */
    protected void updateProgress(Integer... values) {
        progressDialog.setProgress(values[0]);
        progressDialog.refreshView();
    }

    protected Object doInBackground(Object... params) {
        // execute() with no or other arguments hands in an Object[], which is no String[].
        return doWork(params instanceof String[] ? (String[])params : new String[0]);
    }

    protected void onPostExecute(Object result) {
        notifyFinished((Integer)result);
    }

    protected void onPreExecute() {
        progressDialog = new ProgressDialogFragment();
        // Not cancelable, so the dialog is dismissed only by notifyFinished.
        progressDialog.setCancelable(false);
        progressDialog.show(activity.getSupportFragmentManager(), "dialog");
        progressDialog.setMessage("");
    }

    protected void onProgressUpdate(Object... values){
        // The cast holds because doWork publishes Integer[] arrays.
        updateProgress((Integer[])values);
    }
}
