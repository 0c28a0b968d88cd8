/*
 * Builds a mock chat screen. The user picks a side with one of two sender buttons, types text in
 * the edition panel, optionally sets a time, and commits the message into a list shown through
 * ChatMessageAdapter. The list is reloaded from ObjectStore on resume and written back on pause.
 * Emoji input is a separate WindowManager overlay sized to the last recorded keyboard height, and
 * onSizeChanged tracks the keyboard to resize, hide or make room for it. The generate button runs
 * ProgressTask, then a warning dialog whose accept path may show an interstitial ad before opening
 * FinalConversationActivity.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.utils.ObjectStore;
import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageSender;
import com.ixriria.chatgeneratorforwhatsapp.model.MessageStatus;
import com.ixriria.chatgeneratorforwhatsapp.model.PersistentData;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiFormatter;
import com.ixriria.chatgeneratorforwhatsapp.widgets.EmojiPopup;
import com.ixriria.chatgeneratorforwhatsapp.widgets.SizeNotifierRelativeLayout;

import java.util.ArrayList;

public class ChatGeneratorFragment extends Fragment implements EventCenter.Observer,
		SizeNotifierRelativeLayout.SizeChangeListener {
	
	static final String TAG = ChatGeneratorFragment.class.getSimpleName();

	/**
	 * Backing list for the adapter. loadPersistentData replaces it with the stored list and builds
	 * a new adapter over it, so the two must always be swapped together.
	 */
	private ArrayList<ChatMessage> messages;
	private ChatMessageAdapter adapter;
	private ListView chatListView;
	private EditText chatEditText;
	private Button addMessageButton;
	private Button cancelButton;
	private RelativeLayout userSelectionLayout;
	private RelativeLayout editionLayout;
	private TextView timeText;

	/**
	 * Message being composed; non-null only after a sender button is tapped, and reset to null
	 * once the message is committed. Because of that reset, the next message starts at 12:00,
	 * whereas switching sender without committing keeps the earlier time (for example 14:30).
	 */
	private ChatMessage currentMessage = null;

	private Button generateChatButton;

	/**
	 * Commits the current message on Enter key-down the same way the add button does, but it does
	 * not check for empty text. It returns true for every Enter key-down, which stops a newline
	 * from being inserted, and it clears the field even when no message is pending.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
				if (v == chatEditText) {
					if(currentMessage != null) {
					    // Sender and time are passed back unchanged, so only the typed content is
					    // new; fillMessage also marks the message DELIVERED.
					    fillMessage(currentMessage, 
							chatEditText.getText().toString(), currentMessage.getSender(), currentMessage.getHour(), currentMessage.getMinute());
					    chatListView.invalidateViews();
						messages.add(currentMessage);
						currentMessage = null; 
						adapter.notifyDataSetChanged();
						showUserSelection();
						
	
					}
				}
				chatEditText.setText("");
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Empty text only raises an error on the field and leaves the edition panel open. Otherwise
	 * this relies on currentMessage having been set by a sender button, which is the only path
	 * that shows the add button's panel.
	 */
	private View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (chatEditText.getText().length() == 0) {
				chatEditText.setError(getChatActivity().getString(R.string.error_no_name_text));
			} else {
				if (v == addMessageButton) {
					fillMessage(currentMessage, 
							chatEditText.getText().toString(), currentMessage.getSender(), currentMessage.getHour(), currentMessage.getMinute());

					chatListView.invalidateViews();

					messages.add(currentMessage);
					currentMessage = null;
					adapter.notifyDataSetChanged();
					showUserSelection();
				}
			}

			// Runs in both branches, so the text is cleared even after the empty-text error.
			chatEditText.setText("");
		}
	};

	/**
	 * Returning to sender selection also closes the emoji overlay, so it never stays over the
	 * selection buttons.
	 */
	void showUserSelection() {
		userSelectionLayout.setVisibility(View.VISIBLE);
		editionLayout.setVisibility(View.GONE);
		hideEmoji();
	}

	void showEditionLayout() {
		userSelectionLayout.setVisibility(View.GONE);
		editionLayout.setVisibility(View.VISIBLE);
		chatEditText.requestFocus();
		
	}

	/**
	 * Leaves currentMessage in place, so its time carries over to the next sender choice.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			chatEditText.setError(null);
			showUserSelection();
		}
	};

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (chatEditText.getText().toString().equals("")) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
			}
		}
	};
	
	public void hideEmoji() {
		if(emojiVisible) {
			setEmojiVisible(false);
		}
	}
	
	public boolean isEmojiVisible(){
		return emojiVisible;
	}
	
	/**
	 * The flags true, false, true leave the accept button enabled at once, while cancel stays
	 * disabled until the delayed re-enable.
	 */
	public void showWarningDialog() {
		showDialogWithDelayedButtons
						(
							new AlertDialog.Builder(getChatActivity())
							.setTitle(getString(R.string.warning))
							.setMessage(getString(R.string.install_application))
							.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {		
									showAdThenStart();
								}
							})
							.setNegativeButton(getString(R.string.canceltext), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create(),
							true, false, true
						);
	
	}
	
	void startFinalConversation() {
	    startActivity(new Intent(getActivity(), FinalConversationActivity.class));

	}
	
	/**
	 * With no ad loaded, the conversation opens directly. Otherwise the listener opens it once the
	 * ad closes or fails to load, and the listener must be set before showInterstitialAd is
	 * called.
	 */
	void showAdThenStart() {
		if(!getChatActivity().isAdLoaded()) {
			startFinalConversation();
		} else {
			getChatActivity().setAdListener(new com.google.android.gms.ads.AdListener() {

				@Override
				public void onAdClosed() {
						startFinalConversation();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					startFinalConversation();
				}

				@Override
				public void onAdLeftApplication() {

				}

				@Override
				public void onAdOpened() {

				}

				@Override
				public void onAdLoaded() {
				}
				
			});
			getChatActivity().showInterstitialAd();
		}

	}
	
	/**
	 * Looks up the platform status bar dimension by name and returns 0 when the resource is
	 * absent.
	 */
	public int getStatusBarHeight() {
	    int result = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	    	result = getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	void hideInfoMessage() {
		infoMessageContainer.setVisibility(View.GONE);
	}
	
	private EmojiPopup emojiPopup;
	private ImageView emojiButton;
	private FrameLayout infoMessageContainer;
	
	private SizeNotifierRelativeLayout chatLayout;
	private WindowManager.LayoutParams overlayParams;

	private boolean emojiVisible;
	private boolean keyboardOpen;
	private int keyboardHeight;
	
	/**
	 * Reloads the stored object and replaces only its messages field, so any other stored fields
	 * survive. Save failures are printed and not rethrown.
	 */
	void savePersistentData() {
		PersistentData persistentData = ObjectStore.loadPreference(getChatActivity(), "WCGPersistentData");
		persistentData.messages = messages;
		try {
			ObjectStore.savePreference(getChatActivity(), "WCGPersistentData",persistentData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The placeholder info message is hidden only when the stored list is non-empty; otherwise it
	 * stays until a sender button is tapped.
	 */
	void loadPersistentData() {
		PersistentData persistentData = ObjectStore.loadPreference(getChatActivity(), "WCGPersistentData");
		if(persistentData != null && persistentData.messages.size() != 0) {
			hideInfoMessage();
		}
		messages = persistentData.messages;
		adapter = new ChatMessageAdapter(messages, getActivity());
		chatListView.setAdapter(adapter);
	}

	/**
	 * The first parameter shadows the field of the same name; only the passed object is changed.
	 */
	void fillMessage(ChatMessage currentMessage, String editTextContent,
			MessageSender sender, int hour, int minute) {

		currentMessage.setContent(editTextContent);
		currentMessage.setSender(sender);
		currentMessage.setStatus(MessageStatus.DELIVERED);
		currentMessage.setMinute(minute);
		currentMessage.setHour(hour);

	}
	
	/**
	 * The clean callback empties the shared list in place, so the existing adapter sees the change
	 * after notifyDataSetChanged. Nothing happens before the options menu exists.
	 */
	public void showCleanChatOption() {
		if(getChatActivity() != null && getChatActivity().getOptionsMenu() != null) {
			getChatActivity().setCleanChatCallback(new WhatsAppChatGeneratorActivity.CleanChatCallback() {
				
				@Override
				public void onCleanChat() {
					messages.clear();
					adapter.notifyDataSetChanged();
				}
			});
			getChatActivity().getOptionsMenu().findItem(R.id.cleanChat).setVisible(true);
		}
	}
	
	public void hideCleanChatOption() {
		if(getChatActivity() != null && getChatActivity().getOptionsMenu() != null) {
			getChatActivity().getOptionsMenu().findItem(R.id.cleanChat).setVisible(false);
		}
	}

	/**
	 * Below API 23 the overlay permission is granted at install, so this returns true without
	 * asking.
	 */
	@TargetApi(23)
	public static boolean canDrawOverlays(Context context) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		} else {
			return Settings.canDrawOverlays(context);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_main_original,
				container, false);

		initViews(v);
		 // Resize mode makes the window shrink when the keyboard opens, which is what lets
		 // SizeNotifierRelativeLayout report a keyboard height to onSizeChanged.
		 getChatActivity().getWindow().setSoftInputMode(
		 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return v;
	}

	WhatsAppChatGeneratorActivity getChatActivity() {
		return (WhatsAppChatGeneratorActivity) getActivity();
	}
	
	/**
	 * Heights above dp(50) are stored as "kbd_height" only while keyboardOpen is already true from
	 * an earlier call, so the first report after the keyboard opens just flips the flag and a
	 * later one records the height. The stored value is the default size for the emoji overlay.
	 */
	@Override
	public void onSizeChanged(int height) {
		Rect visibleFrame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

		WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null || wm.getDefaultDisplay() == null) {
			return;
		}
		
		if (height > AndroidUtilities.dp(50) && keyboardOpen) {
			keyboardHeight = height;
			SharedPreferences preferences = App.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE);
			preferences.edit().putInt("kbd_height", keyboardHeight).commit();
		}

		// While the emoji panel is visible, it is refitted to the display width and the keyboard
		// height. With the keyboard closed, the chat layout is padded by the same height so the
		// list ends above the overlay.
		if (emojiVisible) {
			int newHeight = keyboardHeight;
			if (overlayParams.width != AndroidUtilities.displaySize.x || overlayParams.height != newHeight) {
				overlayParams.width = AndroidUtilities.displaySize.x;
				overlayParams.height = newHeight;
				wm.updateViewLayout(emojiPopup, overlayParams);

				if (!keyboardOpen) {
					chatLayout.post(new Runnable() {
						@Override
						public void run() {
							if (chatLayout != null) {
								chatLayout.setPadding(0, 0, 0, overlayParams.height);
								chatLayout.requestLayout();
							}
						}
					});
				}
			}
		}

		// The keyboard opening while padding is present hides the panel. The keyboard changing
		// from open to closed while the panel is visible also hides it.
		boolean oldValue = keyboardOpen;
		keyboardOpen = height > 0;
		if (keyboardOpen && chatLayout.getPaddingBottom() > 0) {
			setEmojiVisible(false);
		} else if (!keyboardOpen && keyboardOpen != oldValue && emojiVisible) {
			setEmojiVisible(false);
		}
	}

	@Override
	public void onNotification(int id, Object... args) {
		// Matches the id registered in initViews and removed in onDestroyView().
		if (id == 999) {
			if (emojiPopup != null) {
				emojiPopup.invalidateViews();
			}
			if (chatListView != null) {
				chatListView.invalidateViews();
			}
		}
	}

	public void showDialogWithDelayedButtons(final AlertDialog dialog, final boolean negativeDelayed, final boolean positiveDelayed, final boolean negativeDisabled) {
		// The dialog is shown first because AlertDialog creates its buttons only when shown;
		// getButton would return null before this.
		dialog.show();
		
	    final android.os.Handler h = new android.os.Handler();

		final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		
		if(positiveDelayed) {
			positive.setEnabled(false);
		}
		
		final Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		
		// negativeDisabled has an effect only together with negativeDelayed, since the re-enable
		// below is also gated on negativeDelayed.
		if(negativeDelayed && negativeDisabled) {
			negative.setEnabled(false);
		}
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				if(positive != null) {
					positive.setEnabled(true);
				}
				if(negativeDelayed) {
					negative.setEnabled(true);
				}
			}
		};

	    // After 20000 ms the positive button is always re-enabled, and the negative one only when
	    // negativeDelayed is set.
	    h.postDelayed(r, 20000);

	}
	
	/**
	 * The view lookups must come before loadPersistentData, which sets the adapter on
	 * chatListView; the empty list created here is replaced by the loaded one.
	 */
	protected void initViews(View v) {
		AndroidUtilities.lastInset = getStatusBarHeight();
		messages = new ArrayList<ChatMessage>();

		chatListView = (ListView) v.findViewById(R.id.chat_list_view);
		
		chatEditText = (EditText) v.findViewById(R.id.chat_edit_text1);

		userSelectionLayout = (RelativeLayout) v.findViewById(R.id.userSelectionLayout);
		editionLayout = (RelativeLayout) v.findViewById(R.id.editionLayout);
		addMessageButton = (Button) v.findViewById(R.id.addMessageButton);
		cancelButton = (Button) v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(cancelClickListener);
		timeText = (TextView) v.findViewById(R.id.timeText);
		infoMessageContainer = (FrameLayout) v.findViewById(R.id.infomessagecontainer);
		generateChatButton = (Button) v.findViewById(R.id.generateChatButton);
		generateChatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty list a plain warning is shown; otherwise ProgressTask runs and the
				// install warning follows when it finishes.
				if(messages.size() == 0) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getChatActivity());
					Activity a = getActivity();
			        alertDialog.setTitle(a.getString(R.string.warning))
		            .setMessage(a.getString(R.string.no_messages_to_generate))
		            .setPositiveButton(a.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int id) {
			             }
			         })
			         .create().show();
				} else {
		    		ProgressTask progressTask = new ProgressTask(getChatActivity());
		    		progressTask.setListener(new ProgressTask.OnFinishListener() {
						
						@Override
						public void onFinished() {
							showWarningDialog();
						}
					});
		    		progressTask.execute();
				}
			}
		});
		
		
		// Tapping the text field closes the emoji overlay, so the keyboard can take its place.
		chatEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(emojiVisible) {
					hideEmoji();
				}
			}
		});
		
		// EMOJI STUFF
		
		emojiButton = (ImageView)v.findViewById(R.id.emojiButton);
		emojiButton.setOnClickListener(
			new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without overlay permission a dialog offers to open the system overlay
						// settings, which can only be launched on API 23 and above.
						if (canDrawOverlays(getContext())) {
							setEmojiVisible(!emojiVisible);
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
							alert.setTitle(getResources().getString(R.string.request_overlay_permission_dialog_title));
							alert
							       .setMessage(getResources().getString(R.string.request_overlay_permission_didalog_text))
							       .setCancelable(false)
							       .setPositiveButton(getResources().getString(android.R.string.yes), 
							    		   new DialogInterface.OnClickListener() {
							    	   public void onClick(DialogInterface dialog,int id) {
							    		   if (Build.VERSION.SDK_INT >= 23) {
												Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		 										startActivity(intent);
							    		   }
							    	   }
							       }).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog,int id) {
							        }
							       }).show();
							}
						}
				});
		loadPersistentData();
		chatEditText.setOnKeyListener(keyListener);
		addMessageButton.setOnClickListener(sendClickListener);
		timeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		
		chatEditText.addTextChangedListener(textWatcher);

		chatLayout = (SizeNotifierRelativeLayout) v.findViewById(R.id.chat_layout);
		// The layout reports its height changes here, which drives the keyboard tracking in
		// onSizeChanged.
		chatLayout.sizeChangeListener = this;

		Button mineButton = ((Button) v.findViewById(R.id.mineButton));
		mineButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInfoMessage();
				showEditionLayout();
                // Starts a new message with sender OTHER, keeping the pending message's time if
                // there is one and using 12:00 otherwise, and shows that time on the label.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setSender(MessageSender.OTHER);
                if(currentMessage != null) {
                	chatMessage.setMinute(currentMessage.getMinute());
                	chatMessage.setHour(currentMessage.getHour());
                } else {
                	chatMessage.setMinute(0);
                	chatMessage.setHour(12);
                }
                currentMessage = chatMessage;
 				timeText.setText(
 						chatMessage.getFormattedTime());
			}
		});
		Button othersButton = ((Button) v.findViewById(R.id.othersButton));
		othersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInfoMessage();
				showEditionLayout();
                // Same as the other sender button, but with sender SELF.
                ChatMessage chatMessage = new ChatMessage();
	            chatMessage.setSender(MessageSender.SELF);
	            if(currentMessage != null) {
	            	chatMessage.setMinute(currentMessage.getMinute());
	            	chatMessage.setHour(currentMessage.getHour());
	            } else {
	            	chatMessage.setMinute(0);
	            	chatMessage.setHour(12);
	            }
	            currentMessage = chatMessage;
				timeText.setText(
						chatMessage.getFormattedTime());
			}
		});
		
		// Registered here and removed in onDestroyView, so the registration follows the view's
		// lifetime.
		EventCenter.getInstance().addObserver(this, 999);
	}
	
	public void showTimePicker() {
        TimePickerFragment timePicker = new TimePickerFragment();
        // Hands the picker the message being composed and the time label; this expects a sender to
        // have been chosen already.
        timePicker.setTimeViews(currentMessage, timeText);
        timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
        
        
	}
	
	/**
	 * The popup and its window parameters are created once and reused. Height comes from
	 * keyboardHeight, then from the stored "kbd_height", and finally from dp(200). The view is
	 * removed before it is added again so the new parameters apply, and if addView fails the
	 * method returns before padding the layout.
	 */
	private void setEmojiVisible(final boolean vis) {
		emojiVisible = vis;
		if (vis) {
			if (emojiPopup == null) {
				if (getActivity() == null) {
					return;
				}
 
				emojiPopup = new EmojiPopup(getActivity());
				emojiPopup.setListener(new EmojiPopup.EmojiPopupListener() {

					@Override
					public void onBackspace() {
						chatEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}

					@Override
					public void onEmojiSelected(String symbol) {
						// Emoji are inserted only while the edition panel, the field's parent, is
						// visible.
						if(((View)chatEditText.getParent()).getVisibility() == View.VISIBLE) {
							// A negative selection end is clamped to 0, which inserts at the
							// start.
							int position = chatEditText.getSelectionEnd();
							if (position < 0) {
								position = 0;
							}
							try {
								CharSequence emojiText = EmojiFormatter.format(symbol,
										chatEditText.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20.0f));
								chatEditText.setText(chatEditText.getText().insert(position, emojiText));
								// The cursor moves past the inserted text; for example, position 3
								// and an emoji span of length 2 give cursor 5.
								int cursor = position + emojiText.length();
								chatEditText.setSelection(cursor, cursor);
							} catch (Exception e) {
								Log.e("ChatGenForWhatsapp", "Error showing emoji");
							}
						}
					}
				});

				overlayParams = new WindowManager.LayoutParams();
				overlayParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

				// The window type is chosen by API level; below 21 the panel is tied to the
				// activity window's token.
				if (Build.VERSION.SDK_INT >= 21) {
					overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

				} else {
					overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
					overlayParams.token = getActivity().getWindow().getDecorView().getWindowToken();
				}

				// Not focusable, so key input stays with the activity and its text field while the
				// overlay is shown.
				overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			}
			
			if (keyboardHeight <= 0) {
				SharedPreferences preferences = App.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE);
				keyboardHeight = preferences.getInt("kbd_height", AndroidUtilities.dp(200));
			}
			int currentHeight = keyboardHeight;

			WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);

			overlayParams.height = currentHeight;
			overlayParams.width = AndroidUtilities.displaySize.x;

			try {
				if (emojiPopup.getParent() != null) {
					wm.removeViewImmediate(emojiPopup);
				}
			} catch (Exception e) {
				Log.e("ChatGenForWhatsapp", e.getMessage());
			}
			
			try {
				wm.addView(emojiPopup, overlayParams);
			} catch (Exception e) {
				Log.e("ChatGenForWhatsapp", e.getMessage());
				return;
			}


			// Padding is added only when the keyboard is closed; with the keyboard open, the
			// layout is left unpadded.
			if(!keyboardOpen && chatLayout != null) {
				chatLayout.setPadding(0, 0, 0, currentHeight);
			}

		} else {
			removeEmojiPopup();
			if (chatLayout != null) {
				// The padding reset is posted so it runs after the current layout pass.
				chatLayout.post(new Runnable() {
					@Override
					public void run() {
						if (chatLayout != null) {
							chatLayout.setPadding(0, 0, 0, 0);
						}
					}
				});
			}
		}
	}	
	
	/**
	 * Removes the overlay only when it is attached, and logs any failure instead of throwing it.
	 */
	private void removeEmojiPopup() {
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

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rebuilds the adapter each time the fragment returns to the foreground.
		loadPersistentData();
		showCleanChatOption();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The overlay is hidden before saving, so it is not left attached to the window manager
		// while the fragment is paused.
		hideEmoji();
		savePersistentData();
		hideCleanChatOption();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventCenter.getInstance().removeObserver(this, 999);
	}
}
