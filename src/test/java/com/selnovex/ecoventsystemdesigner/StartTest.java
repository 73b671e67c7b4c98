package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the start. */
public class StartTest extends AppTest {

  @Test
  public void opensOnTheWelcomePageWithHelpOnly() throws Exception {
    start(null);
    assertEquals(0, page());
    assertFalse(menuItem(R.id.action_next).isVisible());
    assertTrue(menuItem(R.id.action_help).isVisible());
  }

  @Test
  public void savedSessionOpensOnTheVentRoomPageWithNext() throws Exception {
    start("saved");
    assertEquals(2, page());
    assertTrue(menuItem(R.id.action_next).isVisible());
  }
}
