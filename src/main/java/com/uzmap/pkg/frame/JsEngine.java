/*
 * Runs a page as a script in the deep engine behind the WebFrame interface: page loads start a
 * script, page data and evaluated scripts execute in the engine, and lifecycle events are
 * forwarded to it. The engine's API, module and console calls come back through two inner
 * handlers. These forward to the WebBridge registered by addScriptObject and return null when none
 * is set. When the engine asks for frames and frame groups, it gets FrameView and FrameGroupView
 * instances that share this page context. After destroy the referer is null, and every forwarding
 * method does nothing.
 */
package com.uzmap.pkg.frame;

import android.content.Context;
import android.webkit.ConsoleMessage;

import com.dorrobex.deepengine.JSReferer;
import com.dorrobex.deepengine.JSRefererFactory;
import com.dorrobex.deepengine.Options;
import com.dorrobex.deepengine.apiadapt.APICallHandler;
import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.ConsoleListener;
import com.dorrobex.deepengine.apiadapt.Frame;
import com.dorrobex.deepengine.apiadapt.FrameGroup;
import com.dorrobex.deepengine.apiadapt.JsMessage;
import com.uzmap.pkg.base.util.MessageLevels;
import com.uzmap.pkg.base.util.PageLoadOptions;
import com.uzmap.pkg.uzcore.ContentHolder;
import com.uzmap.pkg.uzcore.ExecCallback;
import com.uzmap.pkg.uzcore.UrlUtils;
import com.uzmap.pkg.uzcore.page.PageContext;

public class JsEngine extends WebFrame {

    private WebBridge scriptBridge;

    private PageContext pageContext;

    /**
     * Every engine call below checks this for null, because destroy clears it.
     */
    private JSReferer referer;

    public JsEngine(int type, Context context, PageContext pageContext) {
        super(type, context, pageContext);
        this.pageContext = pageContext;

        referer = JSRefererFactory.newReferer(this);
        // The handler and console listener are installed in the constructor, so engine callbacks
        // can arrive before any WebBridge is added; until then they return null or drop the
        // message.
        setApiCallHandler(new ApiCallHandlerImpl());
        setConsoleHandler(new ConsoleBridge());

        Options options = new Options();
        options.setColorEdgeEffect(pageContext.getConfig().colorEdgeEffect);
        applyOptions(options);
    }

    public final void startScript(String src) {
        if (referer != null) {
            referer.start(src);
            // The page URL is updated only when the script was actually started, that is, while a
            // referer exists.
            setPageUrl(UrlUtils.toPageUrl(src));
        }
    }

    @Override
    public String getCurrentUrl() {
        return super.getCurrentUrl();
    }

    /**
     * super.destroy is not called, so only the engine referer is released here.
     */
    @Override
    public void destroy() {
        if (referer != null) {
            referer.destroy();
            referer = null;
        }
    }

    public final void setApiCallHandler(APICallHandler handler) {
        if (referer != null) {
            referer.setApiMethodCaller(handler);
        }
    }

    public final void setConsoleHandler(ConsoleListener consoleListener) {
        if (referer != null) {
            referer.setConsoleListener(consoleListener);
        }
    }

    public final void applyOptions(Options options) {
        if (referer != null) {
            referer.setOptions(options);
        }
    }

    @Override
    public void loadPage(String url, PageLoadOptions pageOptions) {
        // The page load options are ignored, and the URL is started as a script.
        startScript(url);
    }

    @Override
    public void loadPageData(String uri, String data) {
        // The URI is ignored, and the data runs as a script.
        runScript(data);
    }

    @Override
    public boolean isDeepEngine() {
        return true;
    }

    @Override
    public void addScriptObject(ContentHolder holder, String id) {
        // Holders that are not WebBridge instances are ignored and leave any earlier bridge in
        // place. The id is not stored.
        if (holder instanceof WebBridge) {
            scriptBridge = (WebBridge) holder;
        }
    }

    @Override
    public void removeScriptObject(String id) {
        // Clears the bridge whatever id is passed, not only the id it was added with.
        if (scriptBridge != null) {
            scriptBridge = null;
        }
    }

    @Override
    public void runScript(String js) {
        evaluateScript(js, (ExecCallback) null);
    }

    @Override
    public void evaluateScript(String script, ExecCallback callback) {
        // The callback is never invoked, and executeScriptSafe returns no result to it.
        if (referer != null) {
            referer.executeScriptSafe(script);
        }
    }

    @Override
    public void notifyVisibility(int visibility) {
        if (referer != null) {
            referer.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void onAppPause() {
        if (referer != null) {
            referer.onAppPause();
        }
    }

    @Override
    public void onAppResume() {
        if (referer != null) {
            referer.onAppResume();
        }
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    private class ApiCallHandlerImpl extends APICallHandler {

        @Override
        public Object onApiMethodCall(int api, APIParams params) {
            if (scriptBridge != null) {
                // Engine parameters are serialized to a string before they reach the bridge.
                String paramString = params.stringify();
                return scriptBridge.G(api, paramString);
            }
            return null;
        }

        @Override
        public Object onApiAttrCall(int api) {
            if (scriptBridge != null) {
                return scriptBridge.A(api);
            }
            return null;
        }

        @Override
        public Object requireModule(String module) {
            if (scriptBridge != null) {
                return scriptBridge.require(module);
            }
            // With no bridge, the module error hook runs with an empty message; that hook does
            // nothing here.
            onModuleError(module, "");
            return null;
        }

        @Override
        public Object onModuleMethodCall(String module, String method, APIParams params) {
            if (scriptBridge != null) {
                String paramString = params.stringify();
                return scriptBridge.E(module, method, paramString);
            }
            return null;
        }

        @Override
        public Object onModuleAttrCall(String module, String attr) {
            if (scriptBridge != null) {
                return scriptBridge.ES(module, attr);
            }
            return null;
        }

        @Override
        public void onModuleError(String module, String error) {

        }

        @Override
        public void destroy() {
        }

        @Override
        public Frame onCreateFrame(APIParams params) {
            // The params are not used here; a FrameView receives its settings only through its
            // setters, before it is attached.
            return new FrameView(getContext(), pageContext);
        }

        @Override
        public FrameGroup onCreateFrameGroup(APIParams params) {
            return new FrameGroupView(getContext(), pageContext);
        }
    }

    private class ConsoleBridge extends ConsoleListener {

        @Override
        public void onConsoleMessage(JsMessage messageEntry) {
            // Console messages are dropped while no bridge is registered.
            if (scriptBridge != null) {
                String message = messageEntry.message();
                String sourceId = messageEntry.sourceId();
                int lineNumber = messageEntry.lineNumber();
                int level = messageEntry.messageLevel();
                scriptBridge.onConsoleMessage(new ConsoleMessage(message, sourceId, lineNumber, toConsoleLevel(level)));
            }
        }

        private ConsoleMessage.MessageLevel toConsoleLevel(int level) {
            return MessageLevels.toMessageLevel(level);
        }
    }

}
