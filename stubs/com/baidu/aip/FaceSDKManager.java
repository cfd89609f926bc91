// Stand-in for the face SDK's manager (com.baidu.aip.FaceSDKManager, a closed native SDK) together
// with the phone camera it reads. Nothing real is captured: the picture "in front of the camera" is a
// setting, either the system property face.camera.picture (path of a picture file) or
// setCameraPicture(byte[]). captureFace hands that picture out when the tracker finds a face in it.
package com.baidu.aip;

import android.content.Context;

import com.baidu.idl.facesdk.FaceTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FaceSDKManager {
    /** System property: path of the picture in front of the camera. */
    public static final String CAMERA_PICTURE_KEY = "face.camera.picture";

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private static volatile byte[] cameraPicture;

    private String licenseId;
    private String licenseFileName;
    private FaceTracker tracker;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseId, String licenseFileName) {
        this.licenseId = licenseId;
        this.licenseFileName = licenseFileName;
    }

    public synchronized FaceTracker getFaceTracker(Context context) {
        if (tracker == null) {
            tracker = new FaceTracker();
        }
        return tracker;
    }

    /** Puts a picture in front of the camera (null: nobody there). Overrides the property. */
    public static void setCameraPicture(byte[] picture) {
        cameraPicture = picture;
    }

    /**
     * One camera frame run through the tracker: the picture in front of the camera when it holds a
     * face, else null.
     */
    public byte[] captureFace(Context context) {
        byte[] frame = cameraPicture;
        if (frame == null) {
            frame = readPictureFile(System.getProperty(CAMERA_PICTURE_KEY));
        }
        return getFaceTracker(context).hasFace(frame) ? frame : null;
    }

    private static byte[] readPictureFile(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
