/*
 * Runs each given runnable on a newly started thread.
 */
package com.tallalio.audio.generic.helper;

public class BackgroundHelper {

  public static void Execute(Runnable runnable) {
    new Thread(runnable).start();
  }
}
