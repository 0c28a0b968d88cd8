/*
 * Combines an EditText with a button that toggles an emoji panel, which is shown as a separate
 * window added through the WindowManager over the activity. The button flips keyboardShown and
 * calls showEmojiKeyboard. On first use that method builds the EmojiPopup; each time it sizes the
 * popup from a stored height and the screen width, hides the soft keyboard and attaches the popup.
 * Closing removes the window and notifies the listener. EventCenter registrations let outside code
 * close the panel (998), report a finished emoji load (999) or drop all three registrations (997),
 * which onDetachedFromWindow also triggers.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.android.utils.ContextHelper;
import com.common.android.utils.KeyboardUtils;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiFormatter;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiPopup;

/**
 * Custom View that combines an edit text with an emoji keyboard.
 * onDetachedFromWindow removes all our observers.
 */

public class EmojiEditText extends RelativeLayout implements EventCenter.Observer {

	static final String LOG_TAG = EmojiEditText.class.getSimpleName();

	View rootView;
	LayoutInflater inflater;

	EmojiEditTextListener listener = null;
	EditText chatEditText = null;
	ImageView emojiButton = null;

	private WindowManager.LayoutParams popupLayoutParams;
	private EmojiPopup emojiPopup;

	/**
	 * True while the panel is meant to be visible. It is set at the start of showEmojiKeyboard, so
	 * it is already true even if creating or adding the window then stops early.
	 */
	private boolean keyboardShown;

	EmojiViewLoadListener emojiLoadListener = null;

	/**
	 * Panel height in px. It is zero until the first show, then read once from the "emoji"
	 * preferences with 200dp as the fallback.
	 */
	private int keyboardHeight;

	public EmojiEditText(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		initViews();

	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		initViews();

	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		initViews();

	}

	public void initViews() {

		// Attaching to this layout means findViewById on either rootView or this finds the
		// inflated children.
		rootView = inflater.inflate(R.layout.emoji_edittext, this, true);

		chatEditText = (EditText) rootView.findViewById(R.id.chat_edit_text);
		chatEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field while the panel is open closes the panel.
				if (keyboardShown) {
					hideEmojiKeyboard();
				}
			}
		});

		emojiButton = (ImageView) findViewById(R.id.emojiButton);
		emojiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showEmojiKeyboard(!keyboardShown);

			}
		});


		// Register for the event center notifications

		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.addObserver(this, 999);    // emoji loaded
		eventCenter.addObserver(this, 998);    // used to close emoji window
		eventCenter.addObserver(this, 997);    // used to remove the observers

	}

	@Override
	public void onNotification(int id, Object... args) {

		if (id == 999) {
			if (emojiPopup != null)
				emojiPopup.dismiss();
			if (emojiLoadListener != null) {
				emojiLoadListener.onEmojiViewLoaded();
			}
		} else if (id == 998) {
			Log.i(LOG_TAG, "The Emoji keyobard was closed because of an activity pause");
			this.hideEmojiKeyboard();
		} else if (id == 997) {
			Log.i(LOG_TAG, "The EmojiObservers was removed because of ActivityDestroy");
			EventCenter.getInstance().removeObserver(this, 999);
			EventCenter.getInstance().removeObserver(this, 998);
			EventCenter.getInstance().removeObserver(this, 997);
			this.hideEmojiKeyboard();
		}
	}

	/**
	 * Hides the emoji keyboard if it is shown.
	 */
	public void hideEmojiKeyboard() {
		if (this.keyboardShown) {
			showEmojiKeyboard(false);
		}
	}

	private void showEmojiKeyboard(boolean show) {
		keyboardShown = show;
		if (show) {
			if (emojiPopup == null) {
				if (getContext() == null)
					return;
				emojiPopup = new EmojiPopup(getContext());
				emojiPopup.setListener(new EmojiPopup.EmojiPopupListener() {
					@Override
					public void onBackspace() {
						// Backspace is sent as a key-down event, so the EditText deletes as it
						// does for a delete key.
						chatEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}

					@Override
					public void onEmojiSelected(String symbol) {
						int position = chatEditText.getSelectionEnd();
						// getSelectionEnd gives -1 when the field has no selection, so insertion
						// falls back to the start.
						if (position < 0) {
							position = 0;
						}
						try {
							// Emoji are drawn at 20dp against the field's font metrics. The cursor
							// then moves past the inserted text: position 3 plus a result of
							// length 2 puts it at 5.
							CharSequence emojiText = EmojiFormatter.format(symbol, chatEditText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
							chatEditText.setText(chatEditText.getText().insert(position, emojiText));
							int cursor = position + emojiText.length();
							chatEditText.setSelection(cursor, cursor);
						} catch (Exception e) {
							Log.e("ChatGenForWhatsapp", "Error showing emoji");
						}
					}
				});
				popupLayoutParams = new WindowManager.LayoutParams();
				popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				if (Build.VERSION.SDK_INT >= 21) {
					// A panel on the activity's window needs no permission, where a system window
					// would need the overlay permission.
					popupLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
					// findActivity must find an Activity here, because the window token is taken
					// from its decor view.
					popupLayoutParams.token = ContextHelper.findActivity(getContext()).getWindow().getDecorView().getWindowToken();
				} else {
					// Below API 21 a system-level window type is used, still tied to the
					// activity's token.
					popupLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
					Activity activity = ContextHelper.findActivity(getContext());
					popupLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
				}
				// Not focusable, so the EditText keeps focus and key input while the panel is on
				// screen.
				popupLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
			if (this.keyboardHeight <= 0) {
				this.keyboardHeight = App.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(200));
			}
			WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
			popupLayoutParams.height = this.keyboardHeight;
			popupLayoutParams.width = AndroidUtilities.displaySize.x;
			if (chatEditText.hasFocus()) {
				KeyboardUtils.hideSoftKeyboard(getContext(), chatEditText);
			}
			try {
				// A popup still attached from an earlier show is removed first, so it is added
				// afresh with the current params.
				if (emojiPopup.getParent() != null) {
					wm.removeViewImmediate(emojiPopup);
				}
			} catch (Exception e) {
				Log.e("ChatGenForWhatsapp", e.getMessage());
			}
			try {
				wm.addView(emojiPopup, popupLayoutParams);
			} catch (Exception e) {
				Log.e("ChatGenForWhatsapp", e.getMessage());
				// If adding fails, the listener is not told that the keyboard opened.
				return;
			}
			if (listener != null) {
				listener.onKeyboardOpened(this.keyboardHeight);
			}
		} else {
			// Removes only the window; the EmojiPopup instance is kept and reused on the next
			// show.
			this.hideEmojiPopup();
			if (listener != null) {
				listener.onKeyboardClosed();
			}
		}
	}

	private void hideEmojiPopup() {
		if (emojiPopup != null) {
			try {
				if (emojiPopup.getParent() != null) {
					WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
					wm.removeViewImmediate(emojiPopup);
				}
			} catch (Exception e) {
				Log.e("ChatGenForWhatsapp", e.getMessage());
			}
		}
	}

	/**
	 * Allows a parent to access the current edittext text
	 *
	 * @return edittext text
	 */
	public String getText() {
		return chatEditText.getText().toString();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Sending 997 to itself unregisters all three observers and closes the panel once the view
		// leaves its window.
		onNotification(997);
	}


	public static interface EmojiEditTextListener {

		/**
		 * Called when the Keyboard has been closed
		 */
		public void onKeyboardClosed();

		/**
		 * Called when the keyboard is displayed.
		 * @param height the keyboard height in pixels
		 */
		public void onKeyboardOpened(int height);


	}

	public void setEmojiEditTextListener(EmojiEditTextListener listener) {
		this.listener = listener;
	}


	/**
	 * Allow any parents to be informed when the emoji view has completed loading.
	 */
	public void setOnEmojiViewDidLoad(EmojiViewLoadListener listener) {
		this.emojiLoadListener = listener;
	}

	public static interface EmojiViewLoadListener {

		/**
		 * Called when the emoji view has loaded.
		 */
		public void onEmojiViewLoaded();
	}
}
