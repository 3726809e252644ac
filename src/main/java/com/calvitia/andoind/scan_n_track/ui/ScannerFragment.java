package com.calvitia.andoind.scan_n_track.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calvitia.andoind.scan_n_track.business.R;
import com.google.zxing.Result;
import com.calvitia.andoind.scan_n_track.util.PermissionUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Fragment that shows the QR scanner camera view.
 */
public class ScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler, ActivityCompat.OnRequestPermissionsResultCallback {

    private ScannerListener listener;

    /*
     * Implemented by the hosting activity to receive scan results
     * and the close button event.
     * */
    public interface ScannerListener {
        void onResult(Result result);
        void onCloseClicked();
    }

    /*
     * Referencing to the Scanner view.
     * */
    private ZXingScannerView scannerView;

    /*
     *
     * Container holding the scanner view
     * */
    private RelativeLayout cameraContainer;

    /*
     *
     * Creating a new instance of the ScannerFragment
     *
     * @returns The newly created ScannerFragment instance
     * */
    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }

    public ScannerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //inflate the Main view of the QR scanner
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks for the camera permission while the view is being built, so a missing grant is
        // handled before the scanner starts.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 has to match the case in onRequestPermissionsResult, or the result
            // there is dropped.
            PermissionUtils.requestCameraPermission((AppCompatActivity) getActivity(), 1, Manifest.permission.CAMERA, true);
        }

        View contentView = inflater.inflate(R.layout.fragment_scanner, container, false);
        //Get the reference to the View
        cameraContainer = contentView.findViewById(R.id.ll_qrcamera);
        //Adding the scanner view
        scannerView =  new ZXingScannerView(getActivity().getApplicationContext());
        // The scanner fills the container.
        scannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraContainer.addView(scannerView );
        // Runs after the scanner view is added, because the close button is looked up inside
        // cameraContainer.
        setupCloseButton();
        return contentView;
    }

    private Button setupCloseButton() {
        Button closeButton = cameraContainer.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        return closeButton;
    }

    public void forwardResult(Result result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    //Override in this method to get the QR Scanner result.
    @Override
    public void handleResult(Result qrCodeResult) {
        Log.v("SCAN", qrCodeResult.getText());
        // The barcode format is only logged here.
        Log.v("SCAN", qrCodeResult.getBarcodeFormat().toString());

        forwardResult(qrCodeResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown from onResume and not only from the callback, so a denial recorded
        // while paused is still shown once the fragment is visible again. The flag is cleared so
        // the dialog appears only once per denial.
        if (permissionDenied) {
            showCameraPermissionDialog();
            permissionDenied = false;
        }
        // Registers the handler before the camera starts, so the first decoded frame reaches
        // handleResult.
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera on every pause, so the camera is released while the fragment is not
        // visible.
        scannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that the hosting activity has implemented
        // the callback interface. If not, then an exception will be thrown
        if (context instanceof ScannerListener) {
            listener = (ScannerListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so callbacks that arrive late become no-ops, which is why every use of
        // listener checks it for null.
        listener = null;
    }

    private boolean permissionDenied = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                    scannerView.startCamera();
                } else {
                    permissionDenied = true;
                    // Shown here only while resumed; otherwise onResume shows it.
                    if (isResumed()) {
                        showCameraPermissionDialog();
                        permissionDenied = false;
                    }

                }

                return;
            default:
                return;
        }
    }

    private void showCameraPermissionDialog() {
        PermissionUtils.CameraPermissionDialog.newInstance(true).show(getFragmentManager(), "dialog");
    }
}
