/*
 * Receives permission results for a single permission or for a set, and names the permissions to
 * recheck after a return from settings.
 */
package com.obdetra.map.listener;

public interface PromissionListener {

    //返回单个权限申请是否成功
    void obtionPromission(String promission, boolean granted);

    //返回多个权限申请是否全部成功，以及未授予的权限
    void obtionPromission(String[] promissions, boolean grantedAll, String[] permissionsNotGranted);

    //在onActivityResult中需要重新检测的权限，为null时不检测
    String[] getPromission();
}
