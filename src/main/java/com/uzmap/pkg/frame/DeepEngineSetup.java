/*
 * Builds a fetch interceptor for the deep engine and hands it to the engine context. Engine
 * debugging is switched on when dev mode or the console setting is on.
 */
package com.uzmap.pkg.frame;

import android.content.Context;

import com.dorrobex.deepengine.AppContext;
import com.uzmap.pkg.uzapp.AppState;
import com.uzmap.pkg.uzcore.AppConfig;

final class DeepEngineSetup {

    static void initEngine(Context context) {
        AppFetchInterceptor fetcher = new AppFetchInterceptor(context);
        // In dev mode the fetcher is not given AppState's fetch config.
        if (!isDevMode()) {
            fetcher.configure(AppState.getFetchConfig());
        }
        // setFetcher is called on the context that initialize returns, so initialize has to run
        // first.
        AppContext.initialize(context).setFetcher(fetcher);
        if (isDebugEnabled()) {
            setDebuggable(true);
        }
    }

    static void setDebuggable(boolean debug) {
        AppContext.setDebuggable(debug);
    }

    static boolean isDebugEnabled() {
        return isDevMode() || isConsoleEnabled();
    }

    static boolean isDevMode() {
        return AppState.isDevMode();
    }

    static boolean isConsoleEnabled() {
        return AppConfig.get().isConsoleEnabled();
    }
}
