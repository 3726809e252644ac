/*
 * Runs the runtime-permission flow for an AppCompatActivity. requestCameraPermission either asks
 * for the permission directly or first shows a rationale dialog whose OK button starts the
 * request. isPermissionGranted reads the arrays the system returns from the request. Both dialog
 * classes carry a finish flag in their arguments: if the dialog closes without OK, the host
 * activity shows a toast and finishes.
 */
package com.calvitia.andoind.scan_n_track.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.calvitia.andoind.scan_n_track.business.R;

public abstract class PermissionUtils {
    /**
     * The system reports that a rationale should be shown once the user has denied the permission
     * before. In that case the dialog carries the request code and finish flag forward; otherwise
     * only the given permission is requested with requestId.
     */
    public static void requestCameraPermission(AppCompatActivity cameraActivity,
                                               int requestId, String permission, boolean shouldFinish) {
        boolean shouldDisplayRationale = ActivityCompat
                .shouldShowRequestPermissionRationale(cameraActivity, permission);
        // If the user has denied the permission previously your app
        // should show an explanation to the
        // user, click here to trigger the rationale. Otherwise,
        // you can directly request the permission.
        if (shouldDisplayRationale) {
            PermissionRationaleDialog dialog
                    = PermissionRationaleDialog.newInstance(requestId, shouldFinish);
            dialog.show(cameraActivity.getSupportFragmentManager(), "dialog");
        } else {
            // launch permission request dialog
            ActivityCompat.requestPermissions(cameraActivity,
                    new String[]{permission}, requestId);
        }
    }


    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        // Expects the two parallel arrays from a permission result. It takes the result at the
        // first index where the name matches, and returns false if the permission is not in the
        // array.
        boolean isPermissionGranted = false;
        for(int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                isPermissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        return isPermissionGranted;
    }

    /**
     * Rationale dialog that always uses request code 1, whatever code the caller uses. Its OK
     * button asks for camera and internet together.
     */
    public static class CameraPermissionDialog extends DialogFragment {
        private boolean shouldFinish = false;
        public static CameraPermissionDialog newInstance(boolean finishActivity) {
            Bundle args = new Bundle();
            args.putBoolean("finish", finishActivity);
            CameraPermissionDialog dialog = new CameraPermissionDialog();
            dialog.setArguments(args);
            return dialog;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The flag is read from the arguments set by newInstance, so the dialog must be
            // created through that method.
            shouldFinish = getArguments().getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_camera)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After click on Ok, launch permission request
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET},
                                    1);
                            // Clearing the flag after OK stops onDismiss from closing the activity
                            // while the permission request is in progress.
                            shouldFinish = false;
                        }
                    })
                    .setNegativeButton("EXIT", null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Still true after EXIT, a back press or a touch outside the dialog, since only OK
            // clears it. In that case the activity is closed.
            if (shouldFinish) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Like CameraPermissionDialog, but it passes the caller's request code through its arguments,
     * so the result reaches the caller's handler under that code. It also requests camera and
     * internet together.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        private boolean shouldFinish = false;
        public static PermissionRationaleDialog newInstance(int requestCode, boolean finishActivity) {
            Bundle args = new Bundle();
            args.putInt("requestCode", requestCode);
            args.putBoolean("finish", finishActivity);
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final int requestCode = arguments.getInt("requestCode");
            shouldFinish = arguments.getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_camera)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After click on Ok, launch permission request
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET},
                                    requestCode);
                            shouldFinish = false;
                        }
                    })
                    .setNegativeButton("EXIT", null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // With finish set to true at creation, any close other than OK ends the activity. With
            // false, dismissing the dialog only closes it.
            if (shouldFinish) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }
}
