/*
 * Declares the single isInitialized check shared by lite messages and their builders.
 */
package com.google.message;

public abstract interface LiteOrBuilder 
{
  public abstract boolean isInitialized();
}
