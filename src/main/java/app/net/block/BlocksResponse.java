/*
 * One BlockInfo shape serves two uses: login fills all its account fields, while listBlocks fills
 * only userId, nick and avatar for each blocked user.
 */
package app.net.block;

import android.text.TextUtils;

/**
 * Holds the record of a logged-in account, as the server sends it.
 */
public class BlocksResponse {

    /**
     * The fields default to 0 and "", the same values DeviceInfo.getInt and getString give for a
     * missing key, so "unset" and "not sent" look alike.
     */
    public static class BlockInfo {
        public int sessionId = 0;
        public int userId = 0;
        public String nick = "";
        public String password = "";
        public String email = "";
        public String avatar = "";
        public String motd = "";

        /**
         * Copies only the non-empty strings and non-zero ids, so a partly filled block changes
         * only what it holds.
         */
        public void copyFrom(BlockInfo src) {
            // It follows that copyFrom can never clear a field back to 0 or "".
            if (src.sessionId != 0) sessionId = src.sessionId;
            if (src.userId != 0) userId = src.userId;
            if (!TextUtils.isEmpty(src.nick)) nick = src.nick;
            if (!TextUtils.isEmpty(src.password)) password = src.password;
            if (!TextUtils.isEmpty(src.email)) email = src.email;
            if (!TextUtils.isEmpty(src.avatar)) avatar = src.avatar;
            if (!TextUtils.isEmpty(src.motd)) motd = src.motd;
        }

        /**
         * Accounts made for a device have no e-mail until the user registers one.
         */
        public boolean isAnonymous() {
            return TextUtils.isEmpty(email);
        }
    }
}
