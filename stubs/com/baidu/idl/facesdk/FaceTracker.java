// Stand-in for the face SDK's tracker (com.baidu.idl.facesdk.FaceTracker, closed native code). A frame
// "holds a face" when it is a non-empty picture at least as large (in bytes) as the minimum face size.
// Blur, light, angle, occlusion, quality and liveness are not judged, so their settings are taken
// and not used.
package com.baidu.idl.facesdk;

public class FaceTracker {
    private int minFaceSize;

    public void set_blur_thr(float thr) {
    }

    public void set_illum_thr(int thr) {
    }

    public void set_cropFaceSize(int size) {
    }

    public void set_eulur_angle_thr(int pitch, int yaw, int roll) {
    }

    public void set_min_face_size(int size) {
        minFaceSize = size;
    }

    public void set_notFace_thr(float thr) {
    }

    public void set_occlu_thr(float thr) {
    }

    public void set_isCheckQuality(boolean check) {
    }

    public void set_isVerifyLive(boolean verify) {
    }

    /** Whether the frame holds a face. */
    public boolean hasFace(byte[] frame) {
        return frame != null && frame.length > 0 && frame.length >= minFaceSize;
    }
}
