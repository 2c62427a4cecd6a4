package com.taltatia.mortar;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineStandInTest {
    @Test
    public void engineLibraryLoadsAndKeepsTheFrameLoopGoing() {
        assertTrue(NativeGameLib.step());
    }
}
