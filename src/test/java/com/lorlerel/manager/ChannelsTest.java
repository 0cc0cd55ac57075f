package com.lorlerel.manager;

import static org.junit.Assert.assertTrue;

import com.lorlerel.manager.sections.collections.collections.CollectionsFragment;
import com.lorlerel.manager.sections.home.HomeActivity;

import org.junit.Test;

/** J7 browse channels and select one. */
public class ChannelsTest extends AppTest {

    @Test
    public void selectingChannelOfPaidAccountShowsItsCollections() throws Exception {
        HomeActivity home = openChannel();
        waitFor("collections", () -> homeFragment(home) instanceof CollectionsFragment);
        assertTrue(homeFragment(home) instanceof CollectionsFragment);
    }
}
