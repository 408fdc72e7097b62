/*
 * Checks, requests and records Android runtime permissions, grouped by feature (contacts, audio,
 * camera, phone, storage, location), through one lazily created shared instance. The has* methods
 * test each permission of a group with ContextCompat and return true only when all of them are
 * granted. The request methods send the group's permission array to the activity or fragment with
 * a fixed request code, so the result reaches that component's onRequestPermissionsResult under
 * that code. A per-group boolean flag is stored in the "permissions_settings" shared preferences,
 * keyed by the group's label. Helpers open the app's system settings and overlay settings.
 */
package com.evrizo.mobile.android;

import com.evrizo.mobile.android.log.Logger2;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class PermissionsHandler {
	/**
	 * Created on the first getInstance call and reused afterwards; the class holds no other
	 * per-instance state.
	 */
	private static PermissionsHandler instance;

	/**
	 * Permission arrays handed to the request methods; each lists the same permissions its
	 * matching has* method checks.
	 */
	private static String[] contactsPermissions = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

	private static String[] audioPermissions = {
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.RECORD_AUDIO};

	private static String[] cameraPermissions = {Manifest.permission.CAMERA};

	private static String[] phonePermissions = {
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

	private static String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Feature-level groups. toString returns the label, which is also the shared-preferences key,
	 * so renaming a label loses the flag stored under the old one. The four storage groups share
	 * the same two storage permissions but keep separate flags.
	 */
	public enum PermissionGroup {
		Contacts("contacts"),
		Camera("camera"),
		MicroPhone("microphone"),
		Phone("phone"),
		StorageGroups("storage_groups"),
		StorageFuturePresence("storage_presence"),
		StorageVCard("storage_vcard"),
		StorageGallery("storage_gallery"),
		MinimizedCallView("minimized_view"),
		Location("location");

		private final String label;

		private PermissionGroup(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private PermissionsHandler() {
	}

	/**
	 * Builds the instance on the first call only; later calls return the same object.
	 */
	public static PermissionsHandler getInstance() {
		if (instance == null) {
			instance = new PermissionsHandler();
		}

		return instance;
	}

	/**
	 * Both audio permissions must be granted; if either is missing the result is false.
	 */
	public boolean hasAudioPermissions(Context context) {
		int modifyAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		int recordAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

		return (modifyAudio == PackageManager.PERMISSION_GRANTED) &&
				(recordAudio == PackageManager.PERMISSION_GRANTED);
	}

	public boolean hasCameraPermission(Context context) {
		int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
		return (cameraPermission == PackageManager.PERMISSION_GRANTED);
	}

	public boolean hasContactsPermissions(Context context) {
		int readContacts = ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS);
		int writeContacts = ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_CONTACTS);
		int getAccounts = ContextCompat.checkSelfPermission(context,
				Manifest.permission.GET_ACCOUNTS);

		return (readContacts == PackageManager.PERMISSION_GRANTED) &&
				(writeContacts == PackageManager.PERMISSION_GRANTED) &&
				(getAccounts == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Read and write external storage are both required; this one check serves all four storage
	 * groups.
	 */
	public boolean hasStoragePermissions(Context context) {
		int readStorage = ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		int writeStorage = ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		return (readStorage == PackageManager.PERMISSION_GRANTED) &&
				(writeStorage == PackageManager.PERMISSION_GRANTED);
	}

	public boolean hasPhonePermissions(Context context) {
		int callPhone = ContextCompat.checkSelfPermission(context,
				Manifest.permission.CALL_PHONE);
		int readPhoneState = ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE);

		return (callPhone == PackageManager.PERMISSION_GRANTED) &&
				(readPhoneState == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Requests the three contact permissions with request code 1, the code callers match in
	 * onRequestPermissionsResult. The request is sent whether or not a rationale applies; the
	 * rationale case only adds a log line.
	 */
	public void requestContactsPermissions(AppCompatActivity activity) {
		if (shouldShowContactsRationale(activity)) {
			Logger2.info("PermissionsHandler",
					"Displaying contacts permission rationale to provide additional context.");
			ActivityCompat.requestPermissions(activity, contactsPermissions, 1);
		} else {
			ActivityCompat.requestPermissions(activity, contactsPermissions, 1);
		}
	}

	/**
	 * Fragment variant: results go to the fragment's onRequestPermissionsResult rather than the
	 * activity's.
	 */
	public void requestContactsPermissions(Fragment fragment) {
		if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) ||
				fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) ||
				fragment.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
				Logger2.info("PermissionsHandler",
						"Displaying contacts permission rationale to provide additional context.");
				// When the system reports that a rationale is due, the user has denied before, so
				// the stored Contacts flag is reset to false before asking again.
				getInstance().setPermissionRequested(fragment.getActivity(), PermissionGroup.Contacts, false);
				fragment.requestPermissions(contactsPermissions, 1);
		} else {
			fragment.requestPermissions(contactsPermissions, 1);
		}
	}

	/**
	 * True if any one of the three contact permissions needs a rationale, which Android reports
	 * after an earlier denial without "don't ask again".
	 */
	public boolean shouldShowContactsRationale(AppCompatActivity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.READ_CONTACTS) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.WRITE_CONTACTS) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.GET_ACCOUNTS);
	}

	/**
	 * Opens this app's details page in system settings, where the user can grant permissions that
	 * can no longer be requested in-app.
	 */
	public void openAppSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets this start from a non-Activity context; NO_HISTORY and
		// EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	/**
	 * Returns false when no flag has been stored for the group.
	 */
	public boolean isPermissionRequested(Context context, PermissionGroup permissionGroup) {
		return context.getSharedPreferences("permissions_settings",
				Context.MODE_PRIVATE).getBoolean(permissionGroup.toString(), false);
	}

	/**
	 * Stores the flag for one group under its label; flags for other groups are left unchanged.
	 */
	public void setPermissionRequested(Context context,
			PermissionGroup permissionGroup, boolean isPermissionRequested) {
		// commit writes synchronously, so a read right after this call sees the new value.
		context.getSharedPreferences("permissions_settings", Context.MODE_PRIVATE)
				.edit().putBoolean(permissionGroup.toString(), isPermissionRequested).commit();
	}

	/**
	 * Settings.canDrawOverlays exists from API 23 (M); on older versions the method returns true
	 * without checking.
	 */
	public boolean canDrawOverlays(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}

		return true;
	}

	/**
	 * Opens the system screen where the user can allow this app to draw over other apps, the
	 * permission canDrawOverlays reports on.
	 */
	public void openOverlaySettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	/**
	 * Audio requests use code 2; the request is sent the same way whether or not a rationale is
	 * due.
	 */
	public void requestAudioPermissions(AppCompatActivity activity) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.RECORD_AUDIO) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
			ActivityCompat.requestPermissions(activity, audioPermissions, 2);
		} else {
			ActivityCompat.requestPermissions(activity, audioPermissions, 2);
		}
	}

	public void requestAudioPermissions(Fragment fragment) {
		if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) ||
				fragment.shouldShowRequestPermissionRationale(
						Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
			fragment.requestPermissions(audioPermissions, 2);
		} else {
			fragment.requestPermissions(audioPermissions, 2);
		}
	}

	public boolean shouldShowAudioRationale(AppCompatActivity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.RECORD_AUDIO) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.MODIFY_AUDIO_SETTINGS);
	}

	/**
	 * Camera requests use code 3 from both the fragment and activity variants, so one result
	 * handler can serve either.
	 */
	public void requestCameraPermission(Fragment fragment) {
		if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
			Logger2.info("PermissionsHandler",
					"Displaying Camera permission rationale to provide additional context.");
			fragment.requestPermissions(cameraPermissions, 3);
		} else {
			fragment.requestPermissions(cameraPermissions, 3);
		}
	}

	public void requestCameraPermission(AppCompatActivity appActivity) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(appActivity,
				Manifest.permission.CAMERA)) {
			Logger2.info("PermissionsHandler",
					"Displaying Camera permission rationale to provide additional context.");
			ActivityCompat.requestPermissions(appActivity, cameraPermissions, 3);
		} else {
			ActivityCompat.requestPermissions(appActivity, cameraPermissions, 3);
		}
	}

	/**
	 * Same test as the other shouldShow methods, applied to the single camera permission.
	 */
	public boolean shouldShowCameraRationale(AppCompatActivity activity) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.CAMERA)) {
			return true;
		}

		return false;
	}

	/**
	 * Phone requests use code 4.
	 */
	public void requestPhonePermissions(AppCompatActivity activity) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.CALL_PHONE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.READ_PHONE_STATE)) {
			Logger2.info("PermissionsHandler",
					"Displaying Phone permission rationale to provide additional context.");
			// As for contacts, an earlier denial resets the stored Phone flag to false before
			// asking again.
			getInstance().setPermissionRequested(activity, PermissionGroup.Phone, false);
			ActivityCompat.requestPermissions(activity, phonePermissions, 4);
		} else {
			ActivityCompat.requestPermissions(activity, phonePermissions, 4);
		}
	}

	public boolean shouldShowPhoneRationale(AppCompatActivity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.CALL_PHONE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Storage requests use code 5 for every storage group. The group argument only picks which
	 * stored flag is reset; for example, StorageVCard clears the "storage_vcard" key.
	 */
	public void requestStoragePermissions(AppCompatActivity activity, PermissionGroup permissionGroup) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger2.info("PermissionsHandler",
					"Displaying Phone permission rationale to provide additional context.");
			getInstance().setPermissionRequested(activity, permissionGroup, false);
			ActivityCompat.requestPermissions(activity, storagePermissions, 5);
		} else {
			ActivityCompat.requestPermissions(activity, storagePermissions, 5);
		}
	}

	/**
	 * Fragment variant. The flag is written through the fragment's activity as the context.
	 */
	public void requestStoragePermissions(Fragment fragment, PermissionGroup permissionGroup) {
		if (fragment.shouldShowRequestPermissionRationale(
				Manifest.permission.READ_EXTERNAL_STORAGE) ||
				fragment.shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger2.info("PermissionsHandler",
					"Displaying Phone permission rationale to provide additional context.");
			getInstance().setPermissionRequested(fragment.getActivity(), permissionGroup, false);
			fragment.requestPermissions(storagePermissions, 5);
		} else {
			fragment.requestPermissions(storagePermissions, 5);
		}
	}

	public boolean shouldShowStorageRationale(AppCompatActivity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Merges the permissions of several groups into one system request under the caller's code.
	 * Duplicates are not removed: passing StorageGallery and StorageVCard lists both storage
	 * permissions twice, giving an array of four. MinimizedCallView maps to no permission and is
	 * skipped. No flags are read or written here.
	 */
	public void requestPermissionGroups(AppCompatActivity activity, PermissionGroup[] permissionGroups, int requestCode) {
		ArrayList<String> permissions = new ArrayList<>();

		for (int i=0; i<permissionGroups.length; i++) {
			PermissionGroup permissionGroup = permissionGroups[i];

			if (permissionGroup == PermissionGroup.Contacts) {
				permissions.add(Manifest.permission.READ_CONTACTS);
				permissions.add(Manifest.permission.WRITE_CONTACTS);
				permissions.add(Manifest.permission.GET_ACCOUNTS);
			} else if (permissionGroup == PermissionGroup.StorageGallery ||
					permissionGroup == PermissionGroup.StorageFuturePresence ||
					permissionGroup == PermissionGroup.StorageGroups ||
					permissionGroup == PermissionGroup.StorageVCard) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else if (permissionGroup == PermissionGroup.Camera) {
				permissions.add(Manifest.permission.CAMERA);
			} else if (permissionGroup == PermissionGroup.Location) {
				// Location maps to fine location only.
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			} else if (permissionGroup == PermissionGroup.MicroPhone) {
				permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
				permissions.add(Manifest.permission.RECORD_AUDIO);
			} else if (permissionGroup == PermissionGroup.Phone) {
				permissions.add(Manifest.permission.CALL_PHONE);
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}
		}

		// Stays null when no group added a permission, as with an empty array or only
		// MinimizedCallView, and that null is what reaches requestPermissions.
		String[] permissionsArray = null;

		if (permissions.size() > 0) {
			permissionsArray = new String[permissions.size()];
		}

		for (int i=0; i<permissions.size(); i++) {
			permissionsArray[i] = permissions.get(i);
		}

		ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
	}

	/**
	 * Asks for camera, microphone and storage together under code 7. That makes five permissions
	 * in one system request: CAMERA, MODIFY_AUDIO_SETTINGS, RECORD_AUDIO, READ_EXTERNAL_STORAGE
	 * and WRITE_EXTERNAL_STORAGE.
	 */
	public void requestDefaultPermissions(AppCompatActivity activity) {
		PermissionGroup[] permissionGroups = new PermissionGroup[] {
				PermissionGroup.Camera,
				PermissionGroup.MicroPhone,
				PermissionGroup.StorageFuturePresence};

		getInstance().requestPermissionGroups(activity, permissionGroups, 7);
	}
}
