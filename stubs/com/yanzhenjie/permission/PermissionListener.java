// Stand-in for the AndPermission library's listener (not served here): the two results its
// onRequestPermissionsResult hands on.
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
