/*
 * Gson type token that captures List<KapolloDevice>, so JSON is read as a list of that type
 * instead of generic maps.
 */
package com.jalrotro.kommander;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.KapolloDevice;

import java.util.List;

class KapolloDeviceListType extends TypeToken<List<KapolloDevice>> {
    final KommanderMgr owner;

    KapolloDeviceListType(KommanderMgr mgr) {
        this.owner = mgr;
    }
}
