/*
 * The one method every setting class implements to expose its option map.
 */
package com.dorrobex.dialogBox.settings;

import java.util.HashMap;

/**
 * A dialog's options from a module call, as the flat map its dialog reads.
 */
public interface SettingBase {

    HashMap<String, Object> getParams();
}
