/*
 * Derives a user's online state and status from the presence records held by PresenceModel; each
 * method reads that singleton at call time.
 */
package com.zentevio.mobile.im.model;

import android.widget.ImageView;

import com.zentevio.mobile.cloudim.model.CloudImPresence;

import org.jivesoftware.smack.packet.Presence;

public class PresenceUtil {

    private static String getLogTag() {
        return "zentevio:" + PresenceUtil.class.getSimpleName();
    }

    /**
     * 某人是否在线，不精确
     * 
     * @param userId
     * @return
     */
    public static boolean isOnlineInMobile(Long userId) {
        CloudImPresence p = PresenceModel.getInstance().get(userId);
        // True only if a record exists, its type is available, and its status is absent or its
        // status text is neither "offline" nor "hiding". For example, available with status
        // "hiding" gives false, while available with no status gives true.
        return p != null && (p.getStatus() == null // pc端在线，不显示状态，不会有失效
                || !"offline".equals(p.getStatus().getStatus())) // 明确指定offline，失效
                && (p.getStatus() == null // pc端在线，不显示状态，不会有失效
                || !"hiding".equals(p.getStatus().getStatus())) // 明确指定hiding，失效
                && p.getType() == Presence.Type.available; // 考虑到可能是unavailable，所以如果最后返回了unavaiable，也是失效
    }

    public static CloudImPresence.Status getPresenceStatus(Long userId) {
        // Stays null when userId is null, when no presence is stored, or when the stored presence
        // has no status.
        CloudImPresence.Status status = null;
        if (userId != null) {
            CloudImPresence cloudImPresence = PresenceModel.getInstance().get(
                    userId);
            if (cloudImPresence != null) {
                status = cloudImPresence.getStatus();
            }
        }
        return status;
    }

    // Only looks up the status; the image is left unchanged.
    public static void doOnLineEffect(Long userId, ImageView image) {

        getPresenceStatus(userId);

    }
}
