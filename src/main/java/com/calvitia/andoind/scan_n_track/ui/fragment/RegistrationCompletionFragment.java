/*
 * Shows the final registration screen: the QR image for the parent RegistrationFragment's data, a
 * message with the tracking code spliced in, and buttons to finish or to save the image.
 * onCreateView reads the parent's QR data, loads the image while bypassing Picasso's caches, and
 * builds HTML text from the MSG argument. Finishing stores a login status and asks the parent to
 * open tracker login. Saving first goes through the storage permission check, then loads the image
 * again into a Target that writes a JPEG to the Downloads directory on a separate thread.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The completion screen once scan and track sumission process is completed at the begining
 */
public class RegistrationCompletionFragment extends BaseFragment {

    /**
     * Set from the MSG argument in onCreate. onCreateView needs it non-null and containing [CODE];
     * otherwise indexOf returns -1 and substring throws.
     */
    private String message;

    View rootView;
    ImageView qrImage;
    ProgressBar progressBar;
    Button downloadButton;
    /**
     * Picasso holds a target only weakly, so this keeps the download's target until it is saved.
     */
    Target saveTarget;

    /**
     * Tags this fragment's permission request, so onRequestPermissionsResult reacts only to its
     * own answer.
     */
    public final int requestCode = 1010;

    /**
     * Creates new instance of the fragment
     * @return RegistrationCompletionFragment
     */
    public static RegistrationCompletionFragment newInstance(String message) {
        // The message goes into the arguments bundle, which the framework restores when it
        // recreates the fragment, so onCreate can read it back.
        RegistrationCompletionFragment fragment = new RegistrationCompletionFragment();
        Bundle args = new Bundle();
        args.putString("MSG", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("MSG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration_completion, container, false);
        qrImage = rootView.findViewById(R.id.qr_image);
        downloadButton = rootView.findViewById(R.id.qr_image_download);

        progressBar = rootView.findViewById(R.id.homeprogress);

        // The parent must be a RegistrationFragment, or the cast throws. Its QR data supplies the
        // image URL and the tracking code.
        final  RegistrationFragment registrationFragment =   ((RegistrationFragment) getParentFragment());

        // Dropping any cached copy first, together with the no-cache memory and network policies
        // below, makes each visit fetch the current image from the URL.
        Picasso.get()
                .invalidate(registrationFragment.getQrData().getQrImageUrl());

        // The image is scaled to 500 by 500 pixels. The progress bar is hidden only on success; on
        // error it keeps showing.
        Picasso.get()
                .load(registrationFragment.getQrData().getQrImageUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .resize(500, 500)
                .into(qrImage, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // The message holds a [CODE] placeholder that is replaced by the upper-cased QR code
        final String extra = message.substring(0,message.indexOf("[CODE]"));
        final String prefix = "</p>"+extra+"</p><p style=\"text-align: center;\">";
        // Adding 6 skips the six characters of "[CODE]". For example, "Code [CODE] below" leaves
        // " below" for the suffix.
        final String suffix = "</p><p style=\"text-align: left;\">"+message.substring(message.indexOf("[CODE]")+6,message.length())+"</p>";
        // Example: the message "Your code: [CODE] Keep it safe." with tracking code "ab12x" gives
        // extra "Your code: ". AB12X then sits in the centered paragraph, and " Keep it safe."
        // follows in a left-aligned one.
        String finalText = prefix+((RegistrationFragment) getParentFragment()).getQrData().getTrackingCode().toUpperCase()+suffix;
        // The two-argument fromHtml exists from API 24 on; older devices use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ((TextView) rootView.findViewById(R.id.label)).setText(Html.fromHtml(finalText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) rootView.findViewById(R.id.label)).setText(Html.fromHtml(finalText));
        }

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferences.putInt(getContext(), "user.login.status", 1);
                registrationFragment.openTrackerLogin();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadImage();
            }
        });
        return  rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /***
     * Downloads QR image
     */
    public void downloadImage(){
        // The permission request is asynchronous. Without write access the save waits for the
        // answer, and onRequestPermissionsResult starts it again once access is granted.
        requestStoragePermission();
        if (!hasWriteStoragePermission())
            return;
        // The file name is the upper-cased tracking code, an underscore, the current time in
        // milliseconds and ".jpg". Repeated saves of the same code therefore get distinct names in
        // the public Downloads directory.
        RegistrationFragment registrationFragment = (RegistrationFragment) getParentFragment();
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                + "/" +  registrationFragment.getQrData().getTrackingCode().toUpperCase()
                + "_"+ new Date().getTime() + ".jpg";

        // The toast appears when the load starts, before the bitmap has been fetched or written.
        Toast.makeText(getContext(), "Image is saved in path - " +path, Toast.LENGTH_LONG).show();
        saveTarget = createSaveCallback(path);
        // This load sets no cache policies, unlike the displayed image, so Picasso may serve it
        // from its caches.
        Picasso.get().load(registrationFragment.getQrData().getQrImageUrl()).into(saveTarget);
    }

    /***
     * Creates a target that saves the downloaded image as JPEG to the given path
     * on a background thread
     */
    private static Target createSaveCallback(
            final String path) {
        Log.d("URL",path);
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Picasso calls onBitmapLoaded on the main thread, so JPEG compression and file
                // output run on a new thread to keep the UI responsive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("URL",path);
                        File file = new File(path);
                        try {
                            // createNewFile does nothing if the file already exists, and
                            // FileOutputStream then overwrites it. Quality 100 is the highest JPEG
                            // setting. An IOException is only logged, so the user gets no notice
                            // that a save failed.
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            // A failed load writes no file and shows nothing beyond the earlier toast.
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    /***
     * Requests storage permission
     * For Lollipop and above
     */
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A request goes out when either read or write access is missing, but only write
            // access is asked for. Below LOLLIPOP no request is made.
            if(!hasReadStoragePermission() || !hasWriteStoragePermission()) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, or a denial leaves the
        // download undone. A grant reruns downloadImage, which now passes the permission check.
        if (requestCode == this.requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadImage();
        }
    }

    /***
     * Checks whether storage read permission has been already granted
     */
    private boolean hasReadStoragePermission() {
        // getContext must be non-null, so these checks work only while the fragment is attached.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /***
     * Checks whether storage write permission has been already granted
     */
    private boolean hasWriteStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
