/*
 * Checks how CwLiveConfig builds its action list. getRandomActionList takes actions from a
 * platform sequence, a fixed pool order or a random draw, and every list checked here starts with
 * 1. The tests pin the codes, order, caps and flash type each path gives. A config is reused
 * across calls, so later setters act on earlier state.
 */
package com.telriren.liveness.cw.libproject.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CwLiveConfigActionListTest {

    @Test
    public void aPlatformSequenceWinsInItsOwnOrderAndOnlyItsCTurnsTheFlashOn() {
        // The letters map one to one: O to 1, E to 1024, X to 8, M to 16, L to 2, R to 4, S to 256
        // and U to 32. They keep their sequence order despite actionCount(1) and
        // randomAction(false). C adds no code but sets FLASH_ACTION, and a later sequence without
        // C, such as E,L, sets FLASH_NONE again.
        CwLiveConfig config = new CwLiveConfig().actionCount(1).randomAction(false)
                .platformActionSequence("O,E,X,M,L,R,S,U,C");
        assertEquals(Arrays.asList(1, 1024, 8, 16, 2, 4, 256, 32), config.getRandomActionList());
        assertEquals(CwLiveConfig.FLASH_ACTION, config.getFlashType());
        assertEquals(CwLiveConfig.FLASH_NONE, config.platformActionSequence("E,L").getFlashType());
        // An empty sequence leaves just the leading 1.
        assertEquals(Arrays.asList(1), config.platformActionSequence("").getRandomActionList());
    }

    @Test
    public void fixedOrderTakesTheFirstActionsAndMustBlinkPutsEightFirst() {
        // With no pool given, the fixed order yields three actions after 1. With pool 2,4, count 2
        // and mustBlink, the list is 1, 8, 4, so 8 comes first and 2 is left out.
        assertEquals(Arrays.asList(1, 16, 8, 2), new CwLiveConfig().randomAction(false).getRandomActionList());
        assertEquals(Arrays.asList(1, 8, 4), new CwLiveConfig().randomAction(false).mustBlink(true)
                .actionList(new ArrayList<>(Arrays.asList(2, 4))).actionCount(2).getRandomActionList());
        assertEquals(Arrays.asList(1), new CwLiveConfig().actionCount(0).getRandomActionList());
    }

    @Test
    public void aRandomDrawLeavesTheDefaultOrderOfTheNextFixedConfig() {
        // A random draw on a default config runs before each fixed one, and the fixed one must
        // still come out 1, 16, 8, 2, so drawing must not change the order the next config starts
        // from.
        for (int i = 0; i < 3; i++) {
            new CwLiveConfig().getRandomActionList();
            assertEquals(Arrays.asList(1, 16, 8, 2), new CwLiveConfig().randomAction(false).getRandomActionList());
        }
    }

    @Test
    public void aCloneKeepsUserNameBusinessParamsAndMaskImage() {
        CwLiveConfig clone = new CwLiveConfig().userName("user").setBizParams("{\"biz\":1}")
                .showMaskImage(true).maskImageResourceId(7).clone();
        assertEquals("user", clone.getUserName());
        assertEquals("{\"biz\":1}", clone.getBizParams());
        assertTrue(clone.isShowMaskImage());
        assertEquals(7, clone.getMaskImageResourceId());
    }

    @Test
    public void randomDrawsAreCappedByThePoolAndAlwaysHoldBlinkOrMouth() {
        // Count 9 over a pool of five gives all five after 1, and getActionCount is lowered to 5.
        CwLiveConfig all = new CwLiveConfig().actionList(new ArrayList<>(Arrays.asList(2, 4, 8, 16, 32))).actionCount(9);
        List<Integer> drawn = all.getRandomActionList();
        assertEquals(1, (int) drawn.get(0));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 4, 8, 16, 32)), new HashSet<>(drawn));
        assertEquals(5, all.getActionCount());
        for (int i = 0; i < 20; i++) {
            // Twenty rounds, since the picks are random. Pool 2, 4, 256, 16 at count 2 gives three
            // entries, always with 16, and pool 2, 4, 32 with mustBlink gives three entries with
            // 8.
            List<Integer> two = new CwLiveConfig().actionList(new ArrayList<>(Arrays.asList(2, 4, 256, 16)))
                    .actionCount(2).getRandomActionList();
            assertEquals(3, two.size());
            assertTrue(two.toString(), two.contains(16));
            List<Integer> blink = new CwLiveConfig().actionList(new ArrayList<>(Arrays.asList(2, 4, 32)))
                    .actionCount(2).mustBlink(true).getRandomActionList();
            assertTrue(blink.toString(), blink.contains(8) && blink.size() == 3);
        }
    }
}
