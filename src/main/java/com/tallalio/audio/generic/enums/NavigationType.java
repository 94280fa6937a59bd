/*
 * Enumerates three navigation modes: ADD, REPLACE and ADD_TO_BACKSTACK.
 */
package com.tallalio.audio.generic.enums;

public enum NavigationType {
  ADD,
  REPLACE,
  ADD_TO_BACKSTACK,
}
