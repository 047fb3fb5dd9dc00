/*
 * Frame group that the deep engine creates. Its setters only record values in a JSON params map,
 * which becomes FrameGroupParams both when frames are loaded and on first attach. loadFrames
 * stores the frame list, applies the base URL and frame config, and connects page selection to the
 * engine's PageListener before passing the frames to the group. initGroup then names, sizes and
 * registers the group with the page context and loads its pages. After attach, the name, index and
 * preload setters change only the map; setIndex and setScrollEnabled act on the group directly.
 */
package com.uzmap.pkg.frame;

import android.content.Context;

import com.dorrobex.deepengine.apiadapt.APIParams;
import com.dorrobex.deepengine.apiadapt.FrameGroup;
import com.dorrobex.deepengine.apiadapt.PageListener;
import com.uzmap.pkg.base.util.StringUtils;
import com.uzmap.pkg.base.view.ViewUtils;
import com.uzmap.pkg.base.widget.pager.OnPageSelectedListener;
import com.uzmap.pkg.uzcore.PageGroup;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.external.JsParamsMap;
import com.uzmap.pkg.uzcore.page.PageContext;
import com.uzmap.pkg.uzcore.uzmodule.params.FrameGroupParams;

import java.util.List;

import org.json.JSONArray;

public class FrameGroupView extends PageGroup implements FrameGroup {

    private JsParamsMap params;

    private PageContext pageContext;

    private boolean initialized = false;

    private PageListener pageListener;

    /**
     * This counter is static, so all instances share it. It numbers groups that have no name: the
     * first unnamed group becomes frameGroup_0 and the next frameGroup_1.
     */
    static int frameGroupCount = 0;

    public FrameGroupView(Context context, PageContext pageContext) {
        super(context, pageContext);
        this.pageContext = pageContext;
        params = new JsParamsMap();
        // Records a default preload of 0. Because setPreload is overridden, this value only lands
        // in the map and is never passed to the group.
        setPreload(0);
    }

    @Override
    protected boolean isFrameGroup() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        initGroup();
    }

    @Override
    public void setGroupName(String name) {
        params.put("name", name);
    }

    @Override
    public void setDefaultIndex(int index) {
        params.put("index", index);
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        super.setScrollEnabled(scrollEnabled);
        params.put("scrollEnabled", scrollEnabled);
    }

    @Override
    public void setPreload(int preload) {
        params.put("preload", preload);
    }

    @Override
    public void loadFrames(List<APIParams> frames) {
        // A null or empty list leaves both the params and the listener unchanged, and setFrames is
        // never called.
        if (frames == null || frames.size() == 0) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (APIParams paramsGroup : frames) {
            jsonArray.put(paramsGroup.asJSONObject());
        }
        params.put("frames", jsonArray);

        final FrameConfig config = pageContext.getConfig();
        FrameGroupParams frameGroupParams = new FrameGroupParams(params.toJson());
        frameGroupParams.setBaseUrl(pageContext.getBaseUrl());
        frameGroupParams.applyConfig(config.rootPath, config.getWidth(), config.getHeight());

        setOnPageSelectedListener(new OnPageSelectedListener() {

            public void onPageSelected(int position) {
                if (pageListener != null) {
                    // The reported frame name is read from the group's frame params at the
                    // selected position.
                    pageListener.onPageSelected(position, getFrameParams(position).name);
                }
            }
        });
        setFrames(frameGroupParams);
    }

    @Override
    public void setIndex(int index, boolean scroll, boolean deep) {
        selectPage(index, scroll, deep);
    }

    private void initGroup() {
        // A second attach returns here; without this guard the group would be registered and its
        // pages loaded again.
        if (initialized) {
            return;
        }

        initialized = true;

        FrameConfig config = pageContext.getConfig();

        FrameGroupParams params =new FrameGroupParams(this.params.toJson());
        if (StringUtils.isEmpty(params.name)) {
            // Post-increment: the current counter value goes into the name and then the counter
            // advances, so each unnamed group takes the next number.
            params.name = "frameGroup_" + frameGroupCount++;
        }
        params.setBaseUrl(pageContext.getBaseUrl());
        params.applyConfig(config.rootPath, config.getWidth(), config.getHeight());

        setGroupId(params.name);
        setScrollEnabled(params.scrollEnabled);

        if (params.hasRect()) {
            ViewUtils.applyRect(this, params.getRect(config));
        }
        super.applyParams(params);
        pageContext.registerFrameGroup(params.name, this);
        loadPages();
    }

    @Override
    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    @Override
    public PageListener getPageListener() {
        return pageListener;
    }
}
