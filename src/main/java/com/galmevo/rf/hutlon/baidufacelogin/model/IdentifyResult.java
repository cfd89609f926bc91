package com.galmevo.rf.hutlon.baidufacelogin.model;

/**
 * Best match the face cloud found for a picture in the app's group.
 */
public class IdentifyResult {
    private final String userId;
    private final String groupId;
    private final String userInfo;
    /** Likeness 0..100. */
    private final double score;

    public IdentifyResult(String userId, String groupId, String userInfo, double score) {
        this.userId = userId;
        this.groupId = groupId;
        this.userInfo = userInfo;
        this.score = score;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public double getScore() {
        return score;
    }
}
