/*
 * Full-screen dialog without a title that shows a message and a progress bar. setMessage and
 * setProgress only store values, and refreshView copies them into the views, which exist only
 * after onCreateDialog has run.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogFragment extends DialogFragment {

    private int progress;
    private String message;
    private TextView infoText;
    private ProgressBar progressBar;
    private Dialog dialog = null;

    /**
     * Requires onCreateDialog to have run; before that both view fields are null.
     */
    public void refreshView(){
        infoText.setText(getMessage());
        progressBar.setProgress(Math.round(getProgress()));
    }

    public String getMessage(){
        return message;
    }

    public int getProgress(){
        return progress;
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    public void setMessage(String message){
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity());
        // Blurs whatever lies behind the dialog window.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Must come before setContentView, since window features have to be requested before
        // content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.process_dialog);

        infoText = (TextView) dialog.findViewById(R.id.infoprocess);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

        // Shows whatever message and progress were stored before the dialog was built.
        refreshView();

        return dialog;
    }
}
