/*
 * Checks how FunctionTab picks its audio-in and audio-out packages from the first command group,
 * for a group of two packages and for a group of three.
 */
package com.jalrotro.kommander.model;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.result.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionTabTest {

    /**
     * Builds one group of packages named p0, p1 and so on, with a comma before each package but
     * the first; zero gives an empty package list.
     */
    private static FunctionTab tab(int packages) {
        StringBuilder json = new StringBuilder("{\"commandGroups\":[{\"commandPackages\":[");
        for (int i = 0; i < packages; i++) json.append(i == 0 ? "" : ",").append("{\"packageName\":\"p").append(i).append("\"}");
        return JsonUtils.getGson().fromJson(json.append("]}]}").toString(), FunctionTab.class);
    }

    @Test
    public void audioInAndOutComeFromAFirstGroupOfTwoPackages() {
        FunctionTab tab = tab(2);
        // assertSame: the getters must return the parsed package objects themselves, not equal
        // copies.
        assertSame(tab.getCommandGroups().get(0).getCommandPackages().get(0), tab.getAudioIn());
        assertSame(tab.getCommandGroups().get(0).getCommandPackages().get(1), tab.getAudioOut());
    }

    @Test
    public void otherFirstGroupGivesOneSharedEmptyPackageAndKeepsTheGroup() {
        FunctionTab tab = tab(3);
        assertTrue(tab.getAudioIn().getCommands().isEmpty());
        assertSame(tab.getAudioIn(), tab.getAudioOut());
        assertNotNull(tab.getCommandGroups().get(0));
    }
}
