/*
 * Shows the finished conversation read from stored preferences and lets the user share a
 * screenshot of it. onCreate loads the saved PersistentData (picture path, name, rotation,
 * messages) and hands its message list to FinalChatMessageAdapter. The floating button wobbles
 * without end. Pressing it shows a spinner dialog and waits one second on a worker thread. Then,
 * on the UI thread, it stops and hides the button, captures the activity, writes a PNG to the
 * public Downloads folder and opens a share chooser. Whether sharing works or throws, the button
 * comes back, the dialog closes and the wobble restarts.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.android.utils.BitmapDecoder;
import com.common.android.utils.ObjectStore;
import com.common.android.utils.ScreenshotHelper;
import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.PersistentData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FinalConversationActivity extends AppCompatActivity {

    private ListView chatListView;
    private EditText messageEditText;

    private ArrayList<ChatMessage> items;

    private FinalChatMessageAdapter adapter;



    private ImageView arrowButton;

    private Activity getActivity() {
        return FinalConversationActivity.this;
    }

    /**
     * Files are named by the current time in milliseconds, so each capture gets a new name. On
     * IOException the method returns null, and the caller treats that as failure.
     */
    public Uri saveScreenshot(Bitmap bmp) {
        Uri uri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // The result of mkdirs is ignored; if the folder cannot be made, the stream
            // constructor throws instead.
            file.getParentFile().mkdirs();

            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }



    public void stopRotateAnimation(FloatingActionButton takeScreenshotButton) {
        takeScreenshotButton.clearAnimation();
    }

    public void startRotateAnimation(final FloatingActionButton button) {
        // Swings from -45 to 45 degrees around the button's centre. Each 500 ms pass reverses
        // without end, so one full back-and-forth takes a second.
        final RotateAnimation animation = new RotateAnimation(-45, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(500);

        // Posted to the button's queue, so the animation starts on a later message pass rather
        // than inside the current call.
        button.post(new Runnable() {
            @Override
            public void run() {
                button.startAnimation(animation);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);



        CircleImageView profileImage = (CircleImageView) findViewById(R.id.profileImage);

        TextView nameTextView = (TextView) getActivity().findViewById(R.id.nameUserTextView);

        PersistentData persistentData = null;
        // Without the stored entry, the header stays as laid out and persistentData remains null.
        if(ObjectStore.hasPreference(FinalConversationActivity.this, "WCGPersistentData")) {
            persistentData = ObjectStore.loadPreference(FinalConversationActivity.this, "WCGPersistentData");
            if(persistentData.imagePath != null) {
                // The image is limited to 480x480, sampled down by a power of two.
                Bitmap b = BitmapDecoder.decodeSampledBitmap(persistentData.imagePath, 480, 480);
                profileImage.setImageBitmap(b);
            }

            nameTextView.setText(persistentData.userName);
            // The saved rotation is applied to the view, not to the decoded bitmap.
            profileImage.setRotation(persistentData.imageRotation);
        }

        arrowButton = (ImageView) findViewById(R.id.iconArrow);
        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow only finishes this activity.
                getActivity().finish();
            }
        });

        // INITING CHAT ADAPTER / other views...
        items = new ArrayList<ChatMessage>();
        this.chatListView = (ListView) findViewById(R.id.chat_list_view);
        this.messageEditText = (EditText) findViewById(R.id.chat_edit_text);
        this.adapter = new FinalChatMessageAdapter(persistentData.messages, this);
        this.chatListView.setAdapter(adapter);

        final FloatingActionButton takeScreenshotButton = (FloatingActionButton) findViewById(R.id.takeScreenshot);
        assert takeScreenshotButton != null;
        takeScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressDialog dialog=new ProgressDialog(FinalConversationActivity.this);
                dialog.setTitle(getString(R.string.information));
                dialog.setMessage(getString(R.string.generating_screenshot));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setIndeterminate(true);
                dialog.setProgress(0);
                dialog.setMax(20);
                dialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A one-slot array lets the inner UI runnable assign the bitmap, since
                            // an anonymous class can capture only effectively final locals.
                            final Bitmap bmp[] = {null};
                            // The wait runs off the UI thread so the dialog can appear first. The
                            // capture itself is sent back to the UI thread through runOnUiThread.
                            Thread.sleep(1000);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The button is stopped and hidden before the capture, so it
                                    // does not show in the screenshot.
                                    stopRotateAnimation(takeScreenshotButton);
                                    takeScreenshotButton.setVisibility(View.INVISIBLE);
                                    try {
                                        ScreenshotHelper.ScreenshotOptions options = new ScreenshotHelper.ScreenshotOptions();
                                        bmp[0] = ScreenshotHelper.captureScreenshot(getActivity(), options);
                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        Uri image = saveScreenshot(bmp[0]);
                                        // A screenshot that could not be written is not offered.
                                        if (image == null) {
                                            throw new IOException("The screenshot was not saved");
                                        }
                                        share.putExtra(Intent.EXTRA_STREAM, image);
                                        share.setType("image/*");
                                        // The chooser opens before the dialog is dismissed, and
                                        // the PNG stays in Downloads afterwards.
                                        startActivity(Intent.createChooser(share, getString(R.string.shareChat)));
                                        takeScreenshotButton.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                        startRotateAnimation(takeScreenshotButton);
                                    } catch (Exception e) {
                                        // On failure a toast appears, and the dialog and the
                                        // button go back as they are after a share.
                                        Toast.makeText(FinalConversationActivity.this, R.string.notusepicture, Toast.LENGTH_SHORT).show();
                                        takeScreenshotButton.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                        startRotateAnimation(takeScreenshotButton);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            // Only the sleep can throw here. An interruption is printed, and no
                            // capture follows.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        // The wobble starts as soon as the screen is built.
        startRotateAnimation(takeScreenshotButton);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove observer
        EventCenter.getInstance().removeObserver(this, 999);
    }
}
