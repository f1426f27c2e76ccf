/*
 * Gson type token for List<FunctionTab>, so fetchModuleList can parse a module list reply; the
 * client that creates it is kept in owner.
 */
package com.jalrotro.kommander.http;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.FunctionTab;

import java.util.List;

class FunctionTabListToken extends TypeToken<List<FunctionTab>> {
    final WSClient owner;

    FunctionTabListToken(WSClient client) {
        super();
        this.owner = client;
    }
}
