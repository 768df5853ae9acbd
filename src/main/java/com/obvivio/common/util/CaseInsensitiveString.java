package com.obvivio.common.util;

import java.util.Locale;

/**
 * A string key that keeps the string as given but compares and hashes without regard to case.
 */
public final class CaseInsensitiveString {
   private final String string;

   public CaseInsensitiveString(String string) {
      this.string = string;
   }

   /**
    * Returns the string as it was given.
    */
   public String getString() {
      return string;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof CaseInsensitiveString
         && string.equalsIgnoreCase(((CaseInsensitiveString) other).string);
   }

   @Override
   public int hashCode() {
      return string.toLowerCase(Locale.ROOT).hashCode();
   }
}
