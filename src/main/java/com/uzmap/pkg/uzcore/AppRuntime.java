/*
 * Holds the process-wide runtime. init runs once per Application: it reads a flag, starts shared
 * services, parses the startup FrameConfig and then tells module ApplicationDelegates that the app
 * was created. Parsing fills initialConfig and startupConfig, which later feed lifecycle dispatch,
 * kit controller calls and mode queries. parseAsync either reuses a ready config or reparses on a
 * worker thread and answers on the main thread. The platform bridge and kit controller exist only
 * in the main process, so startupProcess, attachConfig and the add*Handler methods need the main
 * process after init. createInstance must come before getInstance.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.uzmap.pkg.web.CookieHelper;
import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.uzcore.cache.AssetsHelper;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.config.KeyXmlConfig;
import com.uzmap.pkg.uzcore.config.framework.FrameworkStore;
import com.uzmap.pkg.uzcore.external.HtmlPages;
import com.uzmap.pkg.uzcore.external.SyncCodec;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.startup.FrameConfigParser;
import com.uzmap.pkg.uzcore.startup.ParseCallback;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.ui.UpdateDialogController;
import com.uzmap.pkg.uzcore.uzmodule.ModuleManager;
import com.uzmap.pkg.uzkit.update.KitBootstrap;
import com.uzmap.pkg.uzkit.update.KitController;
import com.uzmap.pkg.uzkit.update.KitEnvironment;
import com.uzmap.pkg.uzkit.update.data.DataHandler;
import com.uzmap.pkg.uzkit.update.handler.BridgeHandler;
import com.uzmap.pkg.uzkit.update.handler.EventHandler;

import java.util.List;

public class AppRuntime {
	
	/**
	 * Set by createInstance; getInstance throws until then.
	 */
	private static AppRuntime sInstance;

	/**
	 * Overwritten in init from SyncCodec.checkFlag; when false, a failed parse reports the
	 * signature text instead of the parse-error text.
	 */
	public static boolean sEnabled = true;

	/**
	 * Both are created only in the main process by initModules; release clears platformBridge but
	 * keeps the kitController reference.
	 */
	private UZPlatformBridge platformBridge;
	private KitController kitController;

	/**
	 * Decides whether the bridge and kit controller are created, which delegates get
	 * onApplicationCreate, and is passed to CacheStore.hasUpdate.
	 */
	private boolean mainProcess;
	private Application application;

	/**
	 * Fetched lazily by ensureDelegates and kept afterwards.
	 */
	private List<ApplicationDelegate> delegates;

	private KeyXmlConfig keyXmlConfig;
	private ModuleManager moduleManager;
    /**
     * The config as first parsed from the startup flag, before any loader or update substitution;
     * doParse uses its id for the missing-id message.
     */
    private FrameConfig initialConfig;
    /**
     * The config actually in use: possibly replaced by a loaded or updated config, cleared by
     * clearConfig, and read by the dispatch methods and kit calls.
     */
    private FrameConfig startupConfig;

	private AppRuntime(boolean mainProcess) {
		this.mainProcess = mainProcess;
	}
	
	public static AppRuntime getInstance() {
		if (sInstance == null) {
            throw new IllegalAccessError("Application do not createInstance");
		}

		return sInstance;
	}

    /**
     * Later calls return the first instance and ignore their mainProcess argument.
     */
    public static AppRuntime createInstance(boolean mainProcess) {
        if (sInstance == null) {
            sInstance = new AppRuntime(mainProcess);
        }

        return sInstance;
    }

	/**
	 * In a non-main process only delegates whose supportMulti is true are notified. Both overloads
	 * are called, and appInfo is null when there is no startup config.
	 */
	private void notifyApplicationCreate(Context app) {
		ensureDelegates();
		com.uzmap.pkg.uzcore.uzmodule.AppInfo appInfo = null;
		
		if (startupConfig != null) {
			appInfo = startupConfig.toAppInfo();
		}
		for (ApplicationDelegate delegate : delegates) {
			if (mainProcess) {
				delegate.onApplicationCreate(app);
				delegate.onApplicationCreate(app, appInfo);
				continue;
			}
			
			if (!delegate.supportMulti()) {
				continue;
			}
			delegate.onApplicationCreate(app);
			delegate.onApplicationCreate(app, appInfo);
		}
	}

	/**
	 * Each step logs and swallows its own failure, so one failed asset does not stop the others.
	 * keyXmlConfig is replaced even if its load fails, and a failed module load leaves the
	 * registry as far as it was read.
	 */
	private final void loadConfigs(boolean useFramework) {
		try {
			String moduleJson = AssetsHelper.readModuleJson(application);
			moduleManager = ModuleManager.getInstance().load(moduleJson);
        } catch (Exception e) {
			Logger.log("Delegate: module exception!");
			// Falling back to the singleton keeps moduleManager non-null, so getModuleManager does
			// not run loadConfigs again on each call.
			moduleManager = ModuleManager.getInstance();
		}

		try {
			keyXmlConfig = new KeyXmlConfig();
			byte[] data = AssetsHelper.readKeyXml(application);
			keyXmlConfig.load(data);
		} catch (Exception e) {
			Logger.log("Delegate: keyxml exception!");
		}

		// The framework asset is read only when the parsed config asks for it; the lazy path from
		// getModuleManager passes false.
		if (useFramework) {
			try {
				FrameworkStore.setFramework(AssetsHelper.readFramework(application));
            } catch (Exception e) {
				Logger.log("Delegate: framework exception!");
			}
		}

		if (com.uzmap.pkg.uzapp.AppState.isTvMode()) {
			try {
				FrameworkStore.setTvFramework(AssetsHelper.readAtfrmk(application));
            } catch (Exception e) {
				Logger.log("Delegate: tvframework exception!");
			}
		}

	}
	
	/**
	 * Delegates come from getModuleManager, which may itself run loadConfigs(false) if no config
	 * load has happened yet.
	 */
	private void ensureDelegates() {
		if (delegates == null) {
			delegates = getModuleManager().getApplicationDelegates();
		}
	}

	/**
	 * Shared services start in every process, while lifecycle tracking, the bridge and the kit
	 * controller start only in the main process. CacheStore is initialised here, before
	 * prepareStartupConfig may query it.
	 */
	private void initModules() {
		KitBootstrap.init();
		DeviceScreen.getOrCreate(application);
		CacheStore.init(application);
		UZResourcesIDFinder.init(application);
		APIEventCenter.init(application);
		
		if (mainProcess) {
			AppLifecycleTracker.getInstance().register(application);
		
			platformBridge = UZPlatformBridge.create(application);
			platformBridge.start();

			kitController = KitController.create(application,
					new KitDelegate());
		}
		
	}

	/**
	 * Parses from the startup flag and loads assets, then picks the config to use. In loader mode
	 * it is the app's own config by id, or a not-found page; otherwise it is the updated config
	 * when an update is cached. The result is stored in startupConfig and returned, and is null
	 * when parsing fails. It runs from init and again from ParserThread, so the assets are
	 * reloaded each time.
	 */
	private FrameConfig prepareStartupConfig() {
		boolean startupFlag = RuntimeFlags.getStartupFlag();
 		FrameConfig config = FrameConfigParser.parse(startupFlag);
		
		// initialConfig keeps the flag-parsed config even if it is replaced below.
		this.initialConfig = config;
		loadConfigs(config != null ? config.useFramework : false);
		
		boolean loaderMode = com.uzmap.pkg.uzapp.AppState.isLoader();
		
		if (loaderMode && config != null) {
			FrameConfig loaded = FrameConfigParser.parse(config.id, false);
			if (loaded != null) {
				// The loaded config takes the original id, so later id-based lookups such as key
				// XML and update paths stay on the same app.
				loaded.id = config.id;
				config = loaded;
			} else {
                boolean supportDebug = true;
                String content = HtmlPages.projectNotFoundPage(config.id, supportDebug);
				// A data: URL keeps entryUrl non-null, so doParse reports success and the
				// not-found page is shown as the entry.
				config.entryUrl = new StringBuilder("data:").append(content).toString();
			}
			
			this.startupConfig = config;
			
			return config;
		}
		
		// Outside loader mode, an updatable config is swapped only when the cache reports an
		// update that parses. Both copies get the startup flag, and the id is kept.
		if (config != null && config.updatable) {
			if (CacheStore.getInstance().hasUpdate(mainProcess)) {
                String id = config.id;
                FrameConfig updated = FrameConfigParser.parseUpdated(id, startupFlag);
				if (updated != null) {
					config.startupFlag = startupFlag;
					updated.startupFlag = startupFlag;
					config = updated;
					config.id = id;
				}
			}
		}
		
		this.startupConfig = config;
		
		return config;
	}

	/**
	 * Ignored outside the main process, where there is no kit controller.
	 */
	public final void updateLocation(double lat, double lon) {
		if (kitController != null) {
			kitController.updateLocation(lat, lon, startupConfig);
		}
	}

	/**
	 * Unlike notifyApplicationCreate, every delegate is notified in any process, through both
	 * overloads, with a null AppInfo when there is no startup config.
	 */
	public void dispatchActivityResume(Activity activity) {
		ensureDelegates();
		com.uzmap.pkg.uzcore.uzmodule.AppInfo appInfo = null;
		
		if (startupConfig != null) {
			appInfo = startupConfig.toAppInfo();
		}
		for (ApplicationDelegate delegate : delegates) {
			delegate.onActivityResume(activity);
			delegate.onActivityResume(activity, appInfo);
		}
	}

	/**
	 * A repeat call with the same Application returns at once, while a different Application
	 * reruns everything. application must be set before the flag check, initModules and parsing,
	 * which all read it. Delegates are notified last so that they see the parsed startupConfig.
	 */
	public void init(Application app) {
		if (app == application) {
			return;
		}

		com.uzmap.pkg.uzapp.AppBootstrap.prepare();
		application = app;
		sEnabled = SyncCodec.checkFlag(application);
		initModules();
		prepareStartupConfig();
		notifyApplicationCreate(application);
	}

	public final void setPlatformListener(UZPlatformBridge.Listener listener) {
		if (platformBridge == null) {
			return;
		}
		
		platformBridge.setListener(listener);
	}

	/**
	 * Requires the main process, since kitController is null elsewhere.
	 */
	public final void startupProcess(FrameConfig config, UpdateDialogController.Host host) {
		Logger.log("sw startupProcess.");
		kitController.startup(config, host);
	}
	
	/**
	 * If a usable config is already present, the callback runs synchronously on the caller's
	 * thread. Otherwise, or when a widget update came in after it was parsed, it runs later on
	 * the main thread.
	 */
	public final void parseAsync(ParseCallback cb) {
		if (startupConfig != null && 
				startupConfig.entryUrl != null && !updateWaiting()) {
			cb.onParsed(true, startupConfig, null);
			
			return;
		}
		new ParserThread(cb).start();
	}
	
	/**
	 * An updatable widget has an update that the startup config does not read yet.
	 */
	private boolean updateWaiting() {
		CacheStore store = CacheStore.getInstance();
		return startupConfig.updatable && store.hasUpdate(mainProcess)
				&& !startupConfig.widgetPath.equals("file://" + store.getUpdatePath(startupConfig.id));
	}

	private class ParserThread extends Thread {

		private final ParseCallback callback;

		public ParserThread(ParseCallback cb) {
			super("doParser");
			callback = cb;
		}

		/**
		 * There are three outcomes. Success needs a config with an entry URL. In loader mode with
		 * a flag-parsed config but no usable result, the missing-id message is returned. Otherwise
		 * the parse-error text is returned, or the signature text when sEnabled is false. Failures
		 * pass a null config.
		 */
		private void doParse() {
			boolean success = false;
			String msg = null;
			FrameConfig config = prepareStartupConfig();
			
			if (config != null && config.entryUrl != null) {
				success = true;
			} else if (initialConfig != null && 
					com.uzmap.pkg.uzapp.AppState.isLoader()) {
				msg = UiStrings.getMissingIdMessage(initialConfig.id);
				config = null;
			} else {
				if (sEnabled) {
					msg = UiStrings.configParseErrorText;
				} else {
					msg = UiStrings.signatureTamperedText;
				}
				config = null;
			}

            // The result is posted to the main thread; with a null callback the parse still
            // updates startupConfig.
            if (callback != null) {
                final boolean successFlag = success;
                final FrameConfig result = config;
                final String errorMsg = msg;
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onParsed(successFlag, result, errorMsg);
                    }
                });
            }
		}

        @Override
        public void run() {
			doParse();
		}

	}
	
	public void addBridgeHandler(BridgeHandler handler) {
		kitController.addBridgeHandler(handler);
	}
	
	public void addEventHandler(EventHandler handler) {
		kitController.addEventHandler(handler);
	}

	public final void addDataHandler(DataHandler handler) {
		kitController.addDataHandler(handler);
	}
	
	/**
	 * Null until init has run.
	 */
	public Context getContext() {
		return application;
	}

	public void dispatchActivityPause(Activity activity) {
		ensureDelegates();
		com.uzmap.pkg.uzcore.uzmodule.AppInfo appInfo = null;
		
		if (startupConfig != null) {
			appInfo = startupConfig.toAppInfo();
		}
		for (ApplicationDelegate delegate : delegates) {
			delegate.onActivityPause(activity);
			delegate.onActivityPause(activity, appInfo);
		}
	}
	
	public final void attachConfig(FrameConfig config) {
		kitController.attach(config);
	}
	
	
	/**
	 * Afterwards parseAsync always reparses, and the dispatch methods pass a null AppInfo.
	 */
	public void clearConfig() {
		startupConfig = null;
	}

	public void dispatchActivityFinish(Activity activity) {
		ensureDelegates();
		com.uzmap.pkg.uzcore.uzmodule.AppInfo appInfo = null;
		
		if (startupConfig != null) {
			appInfo = startupConfig.toAppInfo();
		}
		for (ApplicationDelegate delegate : delegates) {
			delegate.onActivityFinish(activity);
			delegate.onActivityFinish(activity, appInfo);
		}
	}

	public UZPlatformBridge getPlatformBridge() {
		return platformBridge;
	}

	/**
	 * Returns "unknown" outside the main process or after release.
	 */
	public final String getPlatformName() {
		if (platformBridge == null) {
			return "unknown";
		}
		
		return platformBridge.getName();
	}
	
	public final String getPlatformVersion() {
		if (platformBridge == null) {
			return "unknown";
		}
		
		return platformBridge.getVersion();
	}

	/**
	 * Loads lazily without the framework if init has not loaded yet, which also reads the key XML
	 * and, in TV mode, the TV framework.
	 */
	public final ModuleManager getModuleManager() {
		if (moduleManager == null) {
			loadConfigs(false);
		}
		return moduleManager;
	}
	
	public FrameConfig getInitialConfig() {
		return initialConfig;
	}
	
	public FrameConfig getStartupConfig() {
		return startupConfig;
	}

	/**
	 * In loader mode the key config comes from the running app's id, so startupConfig must be set;
	 * otherwise the asset-loaded config is returned.
	 */
	public KeyXmlConfig getKeyXmlConfig() {
		boolean loaderMode = com.uzmap.pkg.uzapp.AppState.isLoader();
		if (loaderMode) {
			return KeyXmlConfig.forApp(startupConfig.id);
		}
		
		return keyXmlConfig;
	}
	
	public boolean isSdk() {
		
		String buildMode = com.uzmap.pkg.uzapp.AppState.getBuildMode();
		if ("sdk".equals(buildMode)) {
			return true;
		}
		
		return ModuleManager.isSdk();
	}
	
	public boolean isEngineReady() {
		return ModuleManager.isEngineReady();
	}
	
	/**
	 * Offline mode counts only once the engine is ready.
	 */
	public boolean isOfflineMode() {
		if (!isEngineReady()) {
			return false;
		}
		
		return com.uzmap.pkg.uzapp.AppState.isOfflineEnabled();
	}
	
	public boolean isWebMode() {
		return ModuleManager.isWebMode();
	}
	
	public boolean isCustomMode() {
		return ModuleManager.isCustomMode();
	}
	
	public boolean isPreview() {
		return ModuleManager.isPreview();
	}

	/**
	 * The launcher is skipped when the engine is ready, or in web mode once resources are ready;
	 * KitDelegate.isAppReady is the negation of this.
	 */
	public boolean shouldShowLauncher() {
		if (isEngineReady() || (isWebMode() 
				&& com.uzmap.pkg.uzcore.cache.ResourceState.getInstance().isReady())) {
			return false;
		}
		
		return true;
	}
	
	public boolean isPlatformReady() {
		return com.uzmap.pkg.uzcore.DeviceScreen.getInstance().isDefaultVersion();
	}
	
	/**
	 * skipsSpecialMode overrides everything. In loader mode the startup config's specialMode flag
	 * decides; otherwise isPlatformReady decides.
	 */
	public boolean isSpecialMode() {
		
		if (com.uzmap.pkg.uzapp.AppState.skipsSpecialMode()) {
			return false;
		}
		
		if (com.uzmap.pkg.uzapp.AppState.isLoader()) {				
			if (startupConfig != null && startupConfig.specialMode) {
				return true;
			}
		} else {
			if (isPlatformReady()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The environment handed to KitController: app facts come from AppState and readiness from
	 * this runtime, so answers follow the current state.
	 */
	private class KitDelegate extends KitEnvironment {

		@Override
		public String getAppId() {
			return com.uzmap.pkg.uzapp.AppState.getAppId();
		}

		@Override
		public String getAppVersion() {
			return com.uzmap.pkg.uzapp.AppState.getAppVersion();
		}

		@Override
		public String getEngineVersion() {
			return com.uzmap.pkg.uzapp.AppState.getEngineVersion();
		}

		@Override
		public String getBuildMode() {
			return com.uzmap.pkg.uzapp.AppState.getBuildMode();
		}

		@Override
		public String getLoaderId() {
			return com.uzmap.pkg.uzapp.AppState.getLoaderId();
		}

		@Override
		public boolean isLoader() {
			return com.uzmap.pkg.uzapp.AppState.isLoader();
		}

		@Override
		public boolean isAppReady() {
			return !shouldShowLauncher();
		}

		@Override
		public boolean isOfflineMode() {
			return AppRuntime.this.isOfflineMode();
		}
		
		@Override
		public boolean isSdkMode() {
			// Kit SDK mode excludes the case where isPlatformReady holds.
			return isSdk() && !isPlatformReady();
		}
		
	}

    /**
     * Dropping the bridge reference makes getPlatformName and setPlatformListener fall back;
     * kitController is released but its reference is kept.
     */
    public final void release() {
        if (platformBridge != null) {
            platformBridge.release();
            platformBridge = null;
        }
        if (kitController != null) {
            kitController.release();
        }
        MainThreadExecutor.release();
        CookieHelper.getInstance().stopSync();
    }
	
	/**
	 * resume and pause pass the current startupConfig, which is null after clearConfig.
	 */
	public final void resume() {
		if (kitController != null) {
			kitController.resume(startupConfig);
		}
		
	}

    public final void pause() {
        if (kitController != null) {
            kitController.pause(startupConfig);
        }
    }
	
}
