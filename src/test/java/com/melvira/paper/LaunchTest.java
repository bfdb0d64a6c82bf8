/*
 * Launches with no consent stored and checks that the splash screen gives way to MainActivity,
 * with both tab labels found.
 */
package com.melvira.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.activity.SplashActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void launcherFadesInThenOpensMainWithTwoTabs() {
        assertTrue(host.launchLauncher() instanceof SplashActivity);
        assertTrue(host.waitFor(() -> host.activity() instanceof MainActivity, 5000));
        // A single entry shows the splash screen has finished itself.
        assertEquals(1, host.stack.size());
        assertNotNull(host.find("论文检测"));
        assertNotNull(host.find("会员中心"));
    }
}
