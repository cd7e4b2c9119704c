// Stand-in for the uninstall watcher SDK: it starts no watcher process and contacts no server.
package com.iac.uninstall.watcher;

import android.content.Context;

public abstract class UninstallWatcher {

    protected Context mContext;

    public UninstallWatcher(Context context) {
        mContext = context;
    }

    public void startWatchServerAsync() {
    }

    protected abstract String getUninstallOpenUrl();

    protected abstract int getVersionCode();
}
