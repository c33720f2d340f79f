/*
 * Converts a pattern into the digit string used as the stored and submitted password, and resets
 * the session user's stored pattern through OnlineUserDao. The conversion relies on
 * LockPatternView.Cell rows and columns being 0 to 2.
 */
package net.telvonix.mobile.widget.pattern;

import android.content.Context;

import java.util.List;

import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.entity.OnlineUser;

/**
 * 手势密码工具：手势与字符串的转换，本地手势密码(ONLINE_USER.IMG_ID)的清除
 */
public class LockPatternUtils {

    private final Context mContext;

    public LockPatternUtils(Context context) {
        mContext = context;
    }

    /**
     * 手势转为字符串：依次取每个点的序号(行*3+列，0~8)，如 "0124"。
     * 手势登录(imageLogin)、修改手势(reDrawImgPwd)及本地离线登录都用此字符串。
     */
    public String getPatternStr(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Each index is a single digit, so the string has one character per cell: cells (0,0),
            // (1,1), (2,2) give "048".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    /**
     * 清除当前用户保存在本地的手势密码，离线手势登录随之失效，需重新创建
     */
    public void clearLock() {
        OnlineUser user = Session.getOnlineUser();
        // With no logged-in user there is no record to clear.
        if (user == null) {
            return;
        }
        OnlineUserDao userDao = new OnlineUserDao(mContext);
        userDao.updatePatternPwd(user.getUserName(), null);
    }
}
