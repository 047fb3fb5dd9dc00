package com.uzmap.pkg.uzcore.annotation;

import java.lang.annotation.Documented;

/**
 * Marks a method that the page's web views call on their own manager instance.
 */
@Documented
public @interface InstanceMethod {
}
