package com.ralvero.gorurabiotech.making.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvero.gorurabiotech.utils.CameraUtils;

import id.zelory.compressor.Compressor;

import java.io.File;

/**
 * Takes one photo with the system camera app into CameraUtils' output file, compresses it as
 * ActHome does its own capture, and finishes. Started with "isReturnResult"=true it returns the
 * file as "imagePath"; otherwise it is the punch selfie and sets ActHome's imageStoragePath,
 * ivSelfieImage and isSelfieTaken. A cancelled capture, or one that wrote no file, changes nothing.
 */
public class ActCamera extends AppCompatActivity {

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private File imageFile;

    /**
     * A hint for camera apps that read it: 0 back, 1 front.
     */
    protected int getCameraFacing() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera app is already open; only its file is restored.
        if (savedInstanceState != null) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
            return;
        }
        // Fails when there is no camera app or no folder for the photo.
        try {
            imageFile = CameraUtils.getOutputMediaFile(this, CameraUtils.MEDIA_TYPE_IMAGE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this, imageFile));
            intent.putExtra("android.intent.extras.CAMERA_FACING", getCameraFacing());
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to open the camera..!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageFile", imageFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && imageFile != null && imageFile.length() > 0) {
            CameraUtils.refreshGallery(this, imageFile.getAbsolutePath());
            String imagePath = imageFile.getAbsolutePath();
            try {
                imagePath = new Compressor(this).compressToFile(imageFile).getAbsolutePath();
            } catch (Exception e) {
                // The uncompressed photo is used.
                e.printStackTrace();
            }
            if (getIntent().getBooleanExtra("isReturnResult", false)) {
                setResult(RESULT_OK, new Intent().putExtra("imagePath", imagePath));
            } else {
                ActHome.imageStoragePath = imagePath;
                ActHome.isSelfieTaken = true;
                if (ActHome.ivSelfieImage != null) {
                    ActHome.ivSelfieImage.setVisibility(View.VISIBLE);
                    ActHome.ivSelfieImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                }
            }
        }
        finish();
    }
}
