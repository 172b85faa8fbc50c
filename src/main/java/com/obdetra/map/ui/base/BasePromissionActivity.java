/*
 * Gives subclasses runtime permission checks that report through PromissionListener callbacks
 * keyed by a request code the caller chooses. chackPromission registers the listener under that
 * code, then either reports success at once or asks the user. The system's answer comes back in
 * onRequestPermissionsResult, and a return from the app settings page comes back in
 * onActivityResult, where the listener's getPromission list is rechecked. Both result paths find
 * the listener by that code in listenerMap.
 */
package com.obdetra.map.ui.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obdetra.map.constants.PromissionConst;
import com.obdetra.map.dialog.YesNoNomalDialog;
import com.obdetra.map.listener.PromissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 需要申请运行时权限的Activity继承此类；
 * <p>
 * 6.0以下系统直接回调授权成功，6.0及以上系统先检测权限，未授权时进行申请，
 * 申请结果在onRequestPermissionsResult中按requestCode回调给对应的PromissionListener
 */

public abstract class BasePromissionActivity extends BaseActivity {

    /**
     * Built once and reused; each showPromissionErrorDialog call resets its message and both
     * buttons.
     */
    protected YesNoNomalDialog promissionDialog;
    //使用requestCode作为Key
    protected Map<Integer, PromissionListener> listenerMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the map exists for any code the base class runs during
        // creation.
        listenerMap = new HashMap<>();
        super.onCreate(savedInstanceState);
    }

    /**
     * 检测一个权限,如果已经授权直接返回，否则进行申请，这里的asyn是异步
     *
     * @param promissionListener 返回一个权限申请是否成功的listener
     * @param code               必须自己指定一个int型的requestCode
     */
    public void chackPromission(String promission, final PromissionListener promissionListener, final int code) {
        // Below Android 6.0 permissions are granted at install, so the listener is told granted
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            if (promissionListener != null) {
                promissionListener.obtionPromission(promission, true);
            }

        } else {//6.0及以上版本
            // The first listener registered for a code stays, and a later one with the same code
            // is ignored. Entries are removed only in onActivityResult.
            if (!listenerMap.containsKey(code)) {
                listenerMap.put(code, promissionListener);
            }

            boolean granted = ContextCompat.checkSelfPermission(this, promission) == PackageManager.PERMISSION_GRANTED;
            // shouldShowRequestPermissionRationale is true when the user denied this permission
            // before but did not choose to stop being asked.
            if (!granted) {
                //未授权，判断是否需要显示请求权限的对话框
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, promission)) {//需要显示
                    // When a rationale is due, the settings dialog is shown instead of the system
                    // prompt. No request is made here; the answer comes through onActivityResult
                    // when the user returns from the settings.
                    showPromissionErrorDialog(true, code, promission);

                } else {//不需要显示
                    // The system prompt answers in onRequestPermissionsResult under code.
                    ActivityCompat.requestPermissions(this, new String[]{promission}, code);
                }

            } else {//已授权直接回调成功
                // The listener also stays registered under code after this direct callback.
                if (promissionListener != null) {
                    promissionListener.obtionPromission(promission, true);
                }
            }

        }
    }

    /**
     * 检测多个权限,如果都已经授权直接返回，否则进行申请，这里的asyn是异步
     *
     * @param promissionListener 返回权限申请是否成功的listener
     * @param code               必须自己指定一个int型的requestCode
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void chackPromission(String[] promissions, final PromissionListener promissionListener, final int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (promissionListener != null) {
                promissionListener.obtionPromission(promissions, true, null);
            }
        } else {//6.0及以上版本
            // Same first-wins registration as in the single-permission version.
            if (!listenerMap.containsKey(code)) {
                listenerMap.put(code, promissionListener);
            }

            // Only permissions not yet granted are collected and later requested.
            List<String> primisionToGranted = new ArrayList<>();//准备需要申请的权限
            //检测所有的权限是否已授予
            for (int i = 0; i < promissions.length; i++) {
                boolean granted = ContextCompat.checkSelfPermission(this, promissions[i]) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    primisionToGranted.add(promissions[i]);//记录还未授予的
                }
            }

            if (primisionToGranted.size() > 0) {
                //判断是否有权限需要显示对话框
                boolean hasRationale = false;
                // One missing permission with a rationale is enough to show the explaining dialog
                // for the whole set.
                for (int i = 0; i < primisionToGranted.size(); i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, primisionToGranted.get(i))) {
                        hasRationale = true;
                        break;
                    }
                }

                if (hasRationale) {//显示一个对话框，请求
                    YesNoNomalDialog yesNoNomalDialog = new YesNoNomalDialog(this);
                    yesNoNomalDialog.setMessage("为了能正常使用APP，请开启" + getAllMsg(primisionToGranted));
                    yesNoNomalDialog.setButton(Dialog.BUTTON_POSITIVE, "继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Activity.requestPermissions exists from API 23, which @TargetApi
                            // marks. Only the missing subset is requested, so the result arrays
                            // hold that subset, not the caller's full array.
                            requestPermissions(primisionToGranted.toArray(new String[0]), code);
                        }
                    });
                    // Cancelling requests nothing and calls no listener, so the caller gets no
                    // result for this code.
                    yesNoNomalDialog.setButton(Dialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    yesNoNomalDialog.show();

                } else {//不需要显示对话框，直接申请
                    // When no missing permission needs a rationale, the system prompt is shown at
                    // once and its answer comes back in onRequestPermissionsResult under code.
                    requestPermissions(primisionToGranted.toArray(new String[0]), code);
                }

            } else {//如果都已授予
                // When all are granted, the caller's full array comes back with null as the
                // not-granted list.
                if (promissionListener != null) {
                    promissionListener.obtionPromission(promissions, true, null);
                }
            }

        }
    }

    /**
     * 拼接权限名称作为提示文字
     */
    protected String getAllMsg(List<String> promissions) {
        // Each name is followed by a comma, and the regex then swaps the final comma for a suffix.
        // For example, names A and B give "A,B," and then "A,B等权限", while a single A gives "A权限".
        // An empty list gives "", since nothing matches.
        StringBuilder bf = new StringBuilder();
        for (String primission : promissions) {
            bf.append(PromissionConst.getPromisisonName(primission));
            bf.append(",");
        }
        String msg;
        if (promissions.size() > 1) {
            msg = bf.toString().replaceAll("(.*)(\\,)$", "$1等权限");
        } else {
            msg = bf.toString().replaceAll("(.*)(\\,)$", "$1权限");
        }
        return msg;
    }


    /**
     * 提示用户开启权限的对话框
     *
     * @param openSetting 点击设置时是否跳转到应用详情设置页面
     */
    protected void showPromissionErrorDialog(final boolean openSetting, final int code, final String... promissions) {
        // Not cancelable, so only the two buttons close it.
        if (promissionDialog == null) {
            promissionDialog = new YesNoNomalDialog(this);
            promissionDialog.setCancelable(false);
            promissionDialog.setCanceledOnTouchOutside(false);
        }

        promissionDialog.setMessage("为正常使用APP，请开启" + getAllMsg(Arrays.asList(promissions)));
        promissionDialog.setButton(Dialog.BUTTON_POSITIVE, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With openSetting false, the 设置 button only dismisses the dialog and nothing
                // reports back.
                if (openSetting) { //跳转到应用详情设置页面
                    // The "package:" URI opens this app's own details page in system settings.
                    // Coming back from it reaches onActivityResult under code.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivityForResult(intent, code);
                }
            }
        });
        promissionDialog.setButton(Dialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        promissionDialog.show();
    }


    /**
     * 系统回调方法，处理权限申请的结果
     *
     * @param requestCode  因为一个activity可能需要申请多个权限，所以使用这个requestCode来区分权限
     * @param permissions  就是我们刚刚申请的权限名字
     * @param grantResults 这里的结果数组与上面的permission 名字数组一一对应
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //先找到我们是否注册过权限申请的回调
        PromissionListener promissionListener = listenerMap.get(requestCode);
        // Codes with no registered listener go straight to super. The listener is not removed
        // here, so a later result with the same code reaches it again.
        if (promissionListener == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;

        } else {

            // The single-permission callback fires whenever exactly one permission was requested,
            // even from the array version of chackPromission when only one was missing. An empty
            // result array, which the system returns when the request is interrupted, calls no
            // listener.
            if (grantResults.length == 1) {//一个权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (promissionListener != null) {
                        promissionListener.obtionPromission(permissions[0], true);
                    }

                } else {
                    if (promissionListener != null) {
                        promissionListener.obtionPromission(permissions[0], false);
                    }
                }

            } else if (grantResults.length > 1) {//多个权限
                //记录未授予的权限
                List<String> primisionNotGranted = new ArrayList<>();
                boolean grantedAll = true;
                for (int i = 0; i < grantResults.length; i++) {
                    // grantedAll is reset after each denial, so each entry is tested on its own.
                    // For example, results granted, denied, granted put only the second permission
                    // in the list.
                    grantedAll = grantedAll & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    if (!grantedAll) {
                        primisionNotGranted.add(permissions[i]);
                        grantedAll = true;//还原为true，继续判断下一个权限
                    }
                }

                if (primisionNotGranted.size() == 0) {
                    if (promissionListener != null) {
                        // These permissions are the ones actually requested, which is the missing
                        // subset, not the caller's original array.
                        promissionListener.obtionPromission(permissions, true, null);
                    }

                } else {
                    if (promissionListener != null) {
                        promissionListener.obtionPromission(permissions, false, primisionNotGranted.toArray(new String[0]));
                    }
                }
            }

            // super also runs for registered codes, after the listener.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes with a registered listener are handled; getPromission decides what to
        // recheck, and a null return skips the check.
        if (listenerMap != null && listenerMap.containsKey(requestCode)) {
            PromissionListener promissionListener = listenerMap.get(requestCode);
            String[] promission = promissionListener.getPromission();
            if (promission != null) {
                boolean obtain = true;
                for (int i = 0; i < promission.length; i++) {
                    // The non-short-circuit & still evaluates every permission, and obtain ends
                    // true only if all are granted.
                    obtain = obtain & (ActivityCompat.checkSelfPermission(this, promission[i]) == PackageManager.PERMISSION_GRANTED);
                }
                if (obtain) {
                    // Only when all are granted is the listener removed and told of success,
                    // through the array callback, even if it came from the single-permission path.
                    // Otherwise it hears nothing and stays registered.
                    listenerMap.remove(requestCode);
                    promissionListener.obtionPromission(promission, true, null);
                }
            }
        }

    }
}
