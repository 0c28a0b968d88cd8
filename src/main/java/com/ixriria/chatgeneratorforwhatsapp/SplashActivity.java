package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		Log.i("Yeahhh", "============= SPLASHACTIVITY: oncreate called============");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
        //Init
        final PersistentState persistentState = PersistentState.getInstance(this);
		// The wait runs on a separate thread so onCreate returns and the splash layout gets drawn.
		Thread timer = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					sleep(3000); // splash screen is shown for 3 seconds

				}
                catch (InterruptedException e)
				{
					
					e.printStackTrace();
				}
				finally
				{


                    // Both branches start the same activity, so the pending flag does not change
                    // the destination.
                    if (isFinishing())
                    {
                        // The user left during the wait, so nothing is started.
                    }
                    else if (persistentState.getPending())
                    {
                        Intent i = new Intent(SplashActivity.this, WhatsAppChatGeneratorActivity.class);
                        startActivity(i);
                    }
                    else
                    {
                        Intent i = new Intent(SplashActivity.this, WhatsAppChatGeneratorActivity.class);
                        startActivity(i);
                    }

					
				}
			}
		};

		timer.start();
	}
    @Override
    protected void onPause() {
        // Finishing on pause keeps the splash out of the back stack. If the user leaves during the
        // wait, the timer then starts nothing.
        super.onPause();

        // Remove the activity when its off the screen
        finish();

    }
}
