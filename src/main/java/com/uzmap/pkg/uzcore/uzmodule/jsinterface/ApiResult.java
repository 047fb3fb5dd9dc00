/*
 * Wraps a value in a ModuleResult so an api action's immediate answer has its own type.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

/**
 * What a built-in api action gives back to the page at once.
 */
public class ApiResult extends ModuleResult {

    public ApiResult(Object value) {
        super(value);
    }
}
