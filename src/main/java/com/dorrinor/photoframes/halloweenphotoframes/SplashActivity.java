/*
 * Startup screen that checks for camera, storage and network permissions. Once they are granted, a
 * background task refreshes ad settings through Global.getAds when online, then makes sure the
 * app's folder on external storage exists and opens MainActivity. When permissions are missing,
 * the activity requests them, and onRequestPermissionsResult asks again until all are granted,
 * or closes the app once the user has said not to be asked again.
 * APP_FILE_PATH, built from the external storage root plus a resource string, must be set before
 * MoveImages runs because onPostExecute reads it.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;

import utils.ConnectionDetector;

public class SplashActivity extends AppCompatActivity {
    /**
     * Matched in onRequestPermissionsResult to recognise the result of this activity's own
     * request.
     */
    public static final int RequestPermissionCode = 1;
    public String APP_FILE_PATH;
    ConnectionDetector connectionDetector = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionDetector = new ConnectionDetector(this);
        try {
            // With everything already granted, the work starts at once; otherwise the flow
            // continues in onRequestPermissionsResult.
            if (checkPermission()) {
                APP_FILE_PATH = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.app_file_path);
                new MoveImages().execute();
            } else {
                requestPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE
        }, RequestPermissionCode);
    }

    /**
     * Returns true only when all six checks report PERMISSION_GRANTED; a single denial makes it
     * false.
     */
    public boolean checkPermission() {

        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);

        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.INTERNET);

        int FourthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_WIFI_STATE);

        int FifthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_NETWORK_STATE);

        return cameraPermission == PackageManager.PERMISSION_GRANTED &&
                FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FourthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FifthPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the permission dialog is interrupted, is ignored. Otherwise the
        // entries follow the order of the array in requestPermission: camera, read, write,
        // internet, wifi state, network state.
        if (requestCode == RequestPermissionCode && grantResults.length > 0) {
            boolean camPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readstoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writepermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean internetpermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean wifipermission = grantResults[4] == PackageManager.PERMISSION_GRANTED;
            boolean stateinternetpermission = grantResults[5] == PackageManager.PERMISSION_GRANTED;

            APP_FILE_PATH = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.app_file_path);
            // Any denial triggers another request, so the app does not go past this screen until
            // all are granted. A denial the system may no longer ask about comes back at once, so
            // then the app tells the user and closes instead of asking in a loop.
            if (camPermission && readstoragePermission && writepermission && internetpermission && wifipermission && stateinternetpermission) {
                new MoveImages().execute();
            } else {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_permissions), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
                requestPermission();
            }
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the main thread after it.
     */
    private class MoveImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // When offline, getAds is skipped and stored settings stay as they were. callAPI
                // only queues its request, so this task never waits for the server's reply.
                if (connectionDetector.isConnectingToInternet()) {
                    Global.getAds(getPackageName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                File destDir = new File(APP_FILE_PATH);
                if (!destDir.isDirectory()) {
                    // mkdirs also creates missing parent folders. Its result is not checked, so
                    // the flow continues even if creation fails.
                    destDir.mkdirs();
                }

                // Pauses 1.5 seconds on the main thread before opening MainActivity.
                Thread.sleep(1500);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing the splash removes it from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
