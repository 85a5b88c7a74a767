package com.talsalio.h5lib.util;

import android.Manifest;

/**
 * The runtime permissions each use of the camera or microphone needs.
 */
public class CameraPermissions {
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    // the photo is written to the public DCIM directory
    public static final String[] IMAGE_CAPTURE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] VIDEO_CAPTURE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // the recording may be written to a path the page names
    public static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] RECORDING = {Manifest.permission.RECORD_AUDIO};
}
