package com.obvivio.common.localization;

/**
 * Checked exception whose message is meant to be shown to the user as it is.
 */
public class LocalizedException extends Exception {
   private static final long serialVersionUID = 1L;

   public LocalizedException(String message, Throwable cause) {
      super(message, cause);
   }
}
