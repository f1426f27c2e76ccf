/*
 * Gson type token that captures List<FunctionTab>, so getModules can read saved JSON back as a
 * typed list.
 */
package com.jalrotro.kommander;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.FunctionTab;

import java.util.List;

class FunctionTabListType extends TypeToken<List<FunctionTab>> {
    final KommanderMgr owner;

    FunctionTabListType(KommanderMgr mgr) {
        this.owner = mgr;
    }
}
