// Stand-in for the face SDK's tracker (com.baidu.idl.facesdk.FaceTracker, closed native code). It keeps
// the detection settings the app gives it; a frame "holds a face" when it is a non-empty picture at
// least as large (in bytes) as the minimum face size. Liveness and quality are not judged.
package com.baidu.idl.facesdk;

public class FaceTracker {
    private float blurThr;
    private int illumThr;
    private int cropFaceSize;
    private int pitchThr, yawThr, rollThr;
    private int minFaceSize;
    private float notFaceThr;
    private float occluThr;
    private boolean checkQuality;
    private boolean verifyLive;

    public void set_blur_thr(float thr) {
        blurThr = thr;
    }

    public void set_illum_thr(int thr) {
        illumThr = thr;
    }

    public void set_cropFaceSize(int size) {
        cropFaceSize = size;
    }

    public void set_eulur_angle_thr(int pitch, int yaw, int roll) {
        pitchThr = pitch;
        yawThr = yaw;
        rollThr = roll;
    }

    public void set_min_face_size(int size) {
        minFaceSize = size;
    }

    public void set_notFace_thr(float thr) {
        notFaceThr = thr;
    }

    public void set_occlu_thr(float thr) {
        occluThr = thr;
    }

    public void set_isCheckQuality(boolean check) {
        checkQuality = check;
    }

    public void set_isVerifyLive(boolean verify) {
        verifyLive = verify;
    }

    /** Whether the frame holds a face. */
    public boolean hasFace(byte[] frame) {
        return frame != null && frame.length > 0 && frame.length >= minFaceSize;
    }
}
