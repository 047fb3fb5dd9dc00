/*
 * Method annotation kept at run time so reflection can find it; requestCode ties the marked method
 * to the one permission request whose grants should run it.
 */
package com.uzmap.pkg.permission2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method without parameters that PermissionManager runs once every permission of the
 * request with this code was granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionsGranted {
	int requestCode();
}
