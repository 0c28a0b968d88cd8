/*
 * Lets the user enter a display name and choose a profile picture, either a new camera photo or an
 * image picked from the gallery, and turn it by tapping it. The name, picture path and rotation
 * live in fields that are written to the shared PersistentData record "WCGPersistentData" on
 * pause, after each picture change and before moving on, and are read back on resume. On API 23
 * and above, the camera and gallery buttons first request their permissions, and a granted result
 * re-enters the same open method. The next button refuses an empty name and otherwise asks the
 * host activity for the conversation editor screen.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.android.utils.BitmapDecoder;
import com.common.android.utils.ObjectStore;
import com.ixriria.chatgeneratorforwhatsapp.model.PersistentData;
import com.ixriria.chatgeneratorforwhatsapp.widgets.SizeNotifierRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class EditUserFragment extends Fragment implements View.OnClickListener, SizeNotifierRelativeLayout.SizeChangeListener {


	private CircleImageView profileImage;
	private EditText nameEditText = null;

	/**
	 * Null means no picture has been chosen; restoreState only decodes a path that is non-null and
	 * non-empty.
	 */
	String imagePath = null;
	/**
	 * Degrees applied to profileImage, kept equal to the view's rotation so that saveState stores
	 * what is on screen.
	 */
	float imageRotation = 0;

	/**
	 * Tags both the camera permission request and the camera capture result; the gallery
	 * permission request uses 2, while the gallery pick itself returns under 10.
	 */
	final int cameraRequestCode = 1;
	final int galleryRequestCode = 2;

	private Button takePhotoButton;
	private Button galleryButton;


	private SizeNotifierRelativeLayout chatLayout;

	public EditUserFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.edit_user_fragment,container,false);

		takePhotoButton = (Button)result.findViewById(R.id.btnTakePhoto);
		takePhotoButton.setOnClickListener(this);

		profileImage = (CircleImageView)result.findViewById(R.id.profileImage);
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Each tap turns the picture a further 90 degrees counter-clockwise from its
                // current rotation, e.g. 0, -90, -180, -270, -360; the value is never wrapped into
                // 0..359.
                imageRotation = profileImage.getRotation() - 90;
                profileImage.setRotation(imageRotation);
			}
		});

		galleryButton = (Button)result.findViewById(R.id.btnOpenGallery);
		galleryButton.setOnClickListener(this);

		nameEditText = (EditText)result.findViewById(R.id.userNameEditText);

		FloatingActionButton btnNext = (FloatingActionButton)result.findViewById(R.id.next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty name only shows an error on the field, and nothing is saved or shown.
				if(nameEditText.getText().length() == 0){
					nameEditText.setError(getHostActivity().getString(R.string.error_no_name_text));
				}else {
					// Saving first puts the entered name in the stored record before the screen
					// changes, without waiting for onPause.
					saveState();
					getHostActivity().showFragment("ConversationEditorFragment");
				}
			}
		});

		chatLayout = (SizeNotifierRelativeLayout)result.findViewById(R.id.chat_layout);
		// Registering here makes onSizeChanged receive keyboard heights from this layout.
		chatLayout.sizeChangeListener = this;

		// Pan mode shifts the window when the keyboard opens instead of resizing the layout.
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return result;
	}

	WhatsAppChatGeneratorActivity getHostActivity() {
		return (WhatsAppChatGeneratorActivity) getActivity();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick or capture leaves the current picture and stored data
		// untouched.
		if(resultCode == Activity.RESULT_OK){

			if(requestCode == cameraRequestCode){

				// The same fixed file that openCamera passed as EXTRA_OUTPUT, so the camera app
				// has already written the photo there.
				imagePath = Environment.getExternalStorageDirectory() + File.separator + "img.jpg";
				imageRotation = 0;
				profileImage.setRotation(0);

				Bitmap bmp = BitmapDecoder.decodeSampledBitmap(new File(imagePath).getAbsolutePath(), 1024, 1024);
				if(bmp != null){
					profileImage.setImageBitmap(bmp);
					// A landscape bitmap is shown turned to 270 degrees, e.g. 4000 by 3000 gets
					// 270, while a portrait 3000 by 4000 stays at 0.
					if(bmp.getWidth() > bmp.getHeight()) {
						profileImage.setRotation(270);
						imageRotation = 270;
					}
				}

				// onActivityResult runs before onResume, whose restoreState reloads the stored
				// record; saving here keeps that reload from bringing back the previous picture.
				saveState();
			}else
			if(requestCode == 10 && data != null){
				Uri fileUri = data.getData();
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column, reading the first row only. A provider that gives no such path leaves
				// the current picture in place.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getHostActivity().getContentResolver().query(fileUri,
						filePathColumn, null, null, null);
				String path = null;
				if(cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if(cursor.moveToFirst() && columnIndex >= 0) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				if(path == null) {
					return;
				}
				imagePath = path;
				// A new picture starts upright, as a new photo does.
				imageRotation = 0;
				profileImage.setRotation(0);

				Bitmap bmp = BitmapDecoder.decodeSampledBitmap(new File(imagePath).getAbsolutePath(), 1024, 1024);
				profileImage.setImageBitmap(bmp);

				// Saved for the same reason as the camera branch, before onResume restores from
				// storage.
				saveState();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case cameraRequestCode: {
				// Proceeds only if every requested permission was granted; an empty result array,
				// as for an interrupted request, counts as refused.
				if (grantResults.length > 0
						&& allPermissionsGranted(grantResults)) {
					openCamera();
				} else {
					Toast.makeText(getContext(), R.string.no_permissions_accepted_edit_user, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case galleryRequestCode: {
				if (grantResults.length > 0
						&& allPermissionsGranted(grantResults)) {
					openGallery();
				} else {
					Toast.makeText(getContext(), R.string.no_permissions_accepted_edit_user, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Returns true for an empty array, which is why callers also check the length.
	 */
	boolean allPermissionsGranted(int[] grantResults){
		boolean allGranted = true;
		for(int i = 0; i<grantResults.length; i++){
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				allGranted = false;
				break;
			}
		}
        return allGranted;
    }

	@Override
	public void onClick(View view) {
		
		WhatsAppChatGeneratorActivity ac = getHostActivity();

		// The camera flow also needs storage access because the photo is written to and read back
		// from external storage.
		final String[] cameraPermissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA };
		final String[] galleryPermissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
		
		switch (view.getId()) {
		case R.id.btnTakePhoto:
            // Below API 23 permissions are granted at install time, so the action starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!WhatsAppChatGeneratorActivity.hasPermissions(ac, cameraPermissions)) {
                    requestPermissions(cameraPermissions, cameraRequestCode);
                } else {
                    openCamera();
                }
            } else {
				openCamera();
			}
			break;
		case R.id.btnOpenGallery:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (!WhatsAppChatGeneratorActivity.hasPermissions(ac, galleryPermissions)) {
					requestPermissions(galleryPermissions, galleryRequestCode);
				} else {
					openGallery();
				}
			} else {
				openGallery();
			}
			break;
		}
	}

	void openCamera(){
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
		// The output file is passed as a content Uri from a FileProvider with authority
		// "<package>.provider"; on API 24 and above a file Uri in an intent raises
		// FileUriExposedException.
		takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getHostActivity(), getHostActivity().getApplicationContext().getPackageName() + ".provider", imgFile));
		startActivityForResult(takePicture, cameraRequestCode);
	}

	public void openGallery() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
		startActivityForResult(pickPhoto, 10);

	}

	/**
	 * Loads any existing record and overwrites only the name, image path and rotation, so its
	 * other fields are kept; a failed save is only logged.
	 */
	void saveState(){
		PersistentData data = null;

		if(ObjectStore.hasPreference(getHostActivity(), "WCGPersistentData")){
			data = ObjectStore.loadPreference(getHostActivity(), "WCGPersistentData");
		}else{
			data = new PersistentData();
		}

		data.userName = nameEditText.getText().toString();
		data.imagePath = imagePath;
		data.imageRotation = imageRotation;

		try{
			ObjectStore.savePreference(getHostActivity(), "WCGPersistentData", data);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * With no stored record the fields are reset but the image view keeps whatever it shows; the
	 * stored rotation is applied even when there is no picture path.
	 */
	void restoreState(){

		if(ObjectStore.hasPreference(getHostActivity(), "WCGPersistentData")) {
			PersistentData data = ObjectStore.loadPreference(getHostActivity(), "WCGPersistentData");
			nameEditText.setText(data.userName);

			imagePath = data.imagePath;
			imageRotation = data.imageRotation;
			if(imagePath != null && imagePath.length() > 0) {
				Bitmap bmp = BitmapDecoder.decodeSampledBitmap(imagePath, 1024, 1024);
				profileImage.setImageBitmap(bmp);
			}
			profileImage.setRotation(data.imageRotation);
		}else{
			nameEditText.setText("");
			imagePath = null;
			imageRotation = 0;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the stored name and picture each time the screen comes back.
		restoreState();
	}

	@Override
	public void onPause(){
		super.onPause();

		// Persists the current fields whenever the screen leaves the foreground.
		saveState();
	}

	@Override
	public void onSizeChanged(int keyboardHeight) {
		Rect visibleFrame = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

		WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
		if (wm == null || wm.getDefaultDisplay() == null) {
			return;
		}

		// Only heights above AndroidUtilities.dp(50) are stored, as "kbd_height" in the "emoji"
		// preferences; smaller values, such as a closed keyboard, leave the stored height
		// unchanged.
		if (keyboardHeight > AndroidUtilities.dp(50)) {
			App.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
		}
	}
}
