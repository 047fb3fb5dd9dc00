/*
 * Declares one callback that receives an activity's request code, result code and data.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

public interface UZActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
